/*
 * Gson model of a graded question result: the question id, whether it was correct and the options
 * given.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionAnswer {
    @SerializedName("isCorrect")
    private final boolean isCorrect;


    @SerializedName("idQuestion")
    private final int idQuestion;


    /**
     * The JSON key is "idOptions", yet each entry is a full AnswerOptions with both an option id
     * and a relation id.
     */
    @SerializedName("idOptions")
    private final List<AnswerOptions> options;


    public QuestionAnswer(boolean isCorrect, int idQuestion, List<AnswerOptions> options) {
        this.isCorrect = isCorrect;
        this.idQuestion = idQuestion;
        this.options = options;

    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public int getIdQuestion() {
        return idQuestion;
    }

    public List<AnswerOptions> getOptions() {
        return options;
    }
}
