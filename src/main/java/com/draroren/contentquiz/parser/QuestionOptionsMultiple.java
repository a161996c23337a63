/*
 * Gson model of an option in an association question: its id, the id of the option it associates
 * with, and its content blocks.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

public class QuestionOptionsMultiple {
    @SerializedName("id")
    private final int id;

    @SerializedName("idAssociationOption")
    private final int idAssociationOption;


    @SerializedName("contents")
    private final QuestionContent[] contents;

    public QuestionOptionsMultiple(int id, int idAssociationOption, QuestionContent[] contents) {
        this.id = id;
        this.idAssociationOption = idAssociationOption;
        this.contents = contents;
    }

    public int getId() {
        return id;
    }

    public int getIdAssociationOption() {
        return idAssociationOption;
    }

    public QuestionContent[] getContents() {
        return contents;
    }
}
