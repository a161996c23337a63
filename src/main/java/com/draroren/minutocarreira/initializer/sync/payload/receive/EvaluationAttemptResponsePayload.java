/*
 * Immutable record of one evaluation attempt, mapped from JSON by Gson through the annotated keys.
 * It holds the attempt date as the raw JSON string and its integer score, and exposes both
 * unchanged.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class EvaluationAttemptResponsePayload {

    @SerializedName("attemptDate")
    private final String attemptDate;

    @SerializedName("score")
    private final int score;

    public EvaluationAttemptResponsePayload(String attemptDate, int score) {
        this.attemptDate = attemptDate;
        this.score = score;
    }

    public String getAttemptDate() {
        return attemptDate;
    }

    public int getScore() {
        return score;
    }
}
