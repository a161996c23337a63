/*
 * Immutable rule entry mapped from JSON that pairs an integer score with a mandatory flag. Both
 * values come straight from the keys score and mandatory and are read back unchanged.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class EvaluationScoreRulesResponsePayload {

    @SerializedName("score")
    private final int score;

    @SerializedName("mandatory")
    private final boolean mandatory;

    public EvaluationScoreRulesResponsePayload(int score, boolean mandatory) {
        this.score = score;
        this.mandatory = mandatory;
    }

    public int getScore() {
        return score;
    }

    public boolean isMandatory() {
        return mandatory;
    }

}
