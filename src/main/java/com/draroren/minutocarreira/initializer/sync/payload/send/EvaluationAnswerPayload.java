/*
 * One chosen option of an evaluation question, sent as "idOption" plus an optional "idRelation"
 * inside an EvaluationAnswersPayload.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class EvaluationAnswerPayload {
    @SerializedName("idOption")
    private final int idOption;
    @SerializedName("idRelation")
    private final Integer idRelation;

    public EvaluationAnswerPayload(int pIdOption, int pIdRelation) {
        this.idOption = pIdOption;
        // A relation id of 0 is stored as null, so the default Gson leaves "idRelation" out of the
        // JSON; a relation id of 5 is sent as 5.
        if (pIdRelation == 0){
            this.idRelation = null;
        }
        else{
            this.idRelation = pIdRelation;
        }
    }

    public int getIdOption() {
        return idOption;
    }

    public int getIdRelation() {
        return idRelation;
    }
}
