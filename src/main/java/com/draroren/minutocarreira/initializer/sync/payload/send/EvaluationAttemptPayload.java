/*
 * One quiz attempt as sent to the server: its date string, an optional score and the per-question
 * answers under "answers". SyncPayload gets these lists from AttemptsConverter for ContentQuiz
 * items and nests them in a ProgressContentPayload.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EvaluationAttemptPayload {
    @SerializedName("attemptDate")
    private final String attemptDate;
    /**
     * Boxed so that it can be null, in which case the default Gson used by SyncPayload.toJson
     * omits "score".
     */
    @SerializedName("score")
    private final Integer score;
    @SerializedName("answers")
    private final List<EvaluationAnswersPayload> evaluationAnswerPayloadList;

    public EvaluationAttemptPayload(String attemptDate, Integer pScore, List<EvaluationAnswersPayload> pEvaluationAnswerPayloadList){
        this.attemptDate = attemptDate;
        this.score = pScore;
        this.evaluationAnswerPayloadList = pEvaluationAnswerPayloadList;

    }


    public String getAttemptDate() {
        return attemptDate;
    }

    public Integer getScore() {
        return score;
    }

    public List<EvaluationAnswersPayload> getEvaluationAnswerPayloadList() {
        return evaluationAnswerPayloadList;
    }
}
