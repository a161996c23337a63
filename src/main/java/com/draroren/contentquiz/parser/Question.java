/*
 * Gson model of one quiz question. It holds an id, a weight, a time limit, a type, its content
 * blocks, plain options, association options and a bullet type, with each field bound to the JSON
 * key named in its annotation.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;
import com.draroren.contentquiz.values.BULLET_TYPE;
import com.draroren.contentquiz.values.QUESTION_TYPE;

public class Question {
    @SerializedName("id")
    private final int id;

    @SerializedName("weight")
    private final int weight;

    /**
     * Read from the JSON key "time".
     */
    @SerializedName("time")
    private final int maxTime;

    @SerializedName("type")
    private final QUESTION_TYPE type;

    @SerializedName("contents")
    private final QuestionContent[] contents;

    @SerializedName("options")
    private final QuestionOptions[] options;

    /**
     * Read from "option_multiple"; these entries carry an association id rather than a correct
     * flag.
     */
    @SerializedName("option_multiple")
    private final QuestionOptionsMultiple[] optionMultiple;

    @SerializedName("bulletType")
    private final BULLET_TYPE bulletType;


    public Question(int id, int weight, int maxTime, QUESTION_TYPE type, QuestionContent[] contents, QuestionOptions[] options,
                    QuestionOptionsMultiple[] optionMultiple, BULLET_TYPE bulletType) {
        this.id = id;
        this.weight = weight;
        this.maxTime = maxTime;
        this.type = type;
        this.contents = contents;
        this.options = options;
        this.optionMultiple = optionMultiple;
        this.bulletType = bulletType;
    }

    public int getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public QUESTION_TYPE getType() {
        return type;
    }

    public QuestionContent[] getContents() {
        return contents;
    }

    public QuestionOptions[] getOptions() {
        return options;
    }

    public BULLET_TYPE getBulletType() {
        return bulletType;
    }

    public QuestionOptionsMultiple[] getOptionMultiple() {
        return optionMultiple;
    }
}
