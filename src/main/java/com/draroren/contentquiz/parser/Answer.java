/*
 * Gson model of a submitted answer: whether it is correct and the options chosen, read from the
 * "is_correct" and "options" keys.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Answer {
    @SerializedName("is_correct")
    private final boolean isCorrect;

    @SerializedName("options")
    private final List<AnswerOptions> options;

    public Answer(boolean isCorrect, List<AnswerOptions> options) {
        this.isCorrect = isCorrect;
        this.options = options;
    }

    /**
     * Builds a single-option answer whose option has the given id and a relation id of 0.
     */
    public Answer(boolean isCorrect, int idAnswer) {
        this.isCorrect = isCorrect;
        this.options = new ArrayList<>();
        this.options.add(new AnswerOptions(idAnswer, 0));
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public List<AnswerOptions> getOptions() {
        return options;
    }

    /**
     * Two answers are equal when the first option of each has the same idOption, and null ids
     * match each other. Correctness and any later options are ignored, and an empty options list
     * makes get(0) throw.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Answer)) {
            return false;
        }

        Answer ans = (Answer) obj;
        Integer idOption = this.options.get(0).getIdOption();
        Integer otherIdOption = ans.getOptions().get(0).getIdOption();
        return idOption == null ? otherIdOption == null : idOption.equals(otherIdOption);
    }

}
