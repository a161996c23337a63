/*
 * Gson model of one chosen option: an option id and a relation id, both nullable Integers.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

public class AnswerOptions {
    @SerializedName("idOption")
    private final Integer idOption;

    @SerializedName("idRelation")
    private final Integer idRelation;

    public AnswerOptions(Integer idOption, Integer idRelation) {
        this.idOption = idOption;
        this.idRelation = idRelation;
    }

    public Integer getIdOption() {
        return idOption;
    }

    public Integer getIdRelation() {
        return idRelation;
    }

}
