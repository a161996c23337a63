/*
 * Gson model of one selectable option: id, correct flag, a condition value and content blocks.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;

public class QuestionOptions {
    @SerializedName("id")
    private final int id;

    @SerializedName("valueConditionOption")
    private final int valueConditionOption;


    @SerializedName("correct")
    private final boolean correct;

    @SerializedName("contents")
    private final QuestionContent[] contents;

    /**
     * Parameter order differs from the field order, with correct coming before
     * valueConditionOption, so callers must pass them in that order.
     */
    public QuestionOptions(int id, boolean correct, int valueConditionOption, QuestionContent[] contents) {
        this.id = id;
        this.correct = correct;
        this.contents = contents;
        this.valueConditionOption = valueConditionOption;
    }

    public int getId() {
        return id;
    }

    public boolean isCorrect() {
        return correct;
    }

    public int getValueConditionOption() {
        return valueConditionOption;
    }

    public QuestionContent[] getContents() {
        return contents;
    }
}
