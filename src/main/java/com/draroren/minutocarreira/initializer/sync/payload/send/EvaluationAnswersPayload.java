/*
 * Groups every selected option for one question: the question id goes out as "idQuestion" and the
 * EvaluationAnswerPayload list as "idOptions". A list of these forms the "answers" of an attempt.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EvaluationAnswersPayload {
    @SerializedName("idQuestion")
    private final int idQuestion;
    @SerializedName("idOptions")
    private final List<EvaluationAnswerPayload> idOptions;

    public EvaluationAnswersPayload(int pIQuestion, List<EvaluationAnswerPayload> pIdOptions) {
        this.idQuestion = pIQuestion;
        this.idOptions = pIdOptions;
    }

    public int getIdQuestion() {
        return idQuestion;
    }

    public List<EvaluationAnswerPayload> getIdOptions() {
        return idOptions;
    }
}
