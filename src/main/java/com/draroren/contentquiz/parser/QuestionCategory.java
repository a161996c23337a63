/*
 * Gson model of a question category: its id, name, random flag, question count and questions. All
 * except the questions array are public final fields.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

public class QuestionCategory {
    @SerializedName("id")
    public final int id;
    @SerializedName("name")
    public final String name;
    @SerializedName("random")
    public final boolean random;
    @SerializedName("nrQuestions")
    public final int nrQuestions;
    @SerializedName("questions")
    private final Question[] questions;

    public QuestionCategory(int id, String name, boolean random, int nrQuestions, Question[] questions) {
        this.id = id;
        this.name = name;
        this.random = random;
        this.nrQuestions = nrQuestions;
        this.questions = questions;
    }

    public Question[] getQuestions() {
        return questions;
    }
}
