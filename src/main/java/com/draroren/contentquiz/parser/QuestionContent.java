/*
 * Gson model of one content block of a question or option, with a type and two text fields.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;
import com.draroren.contentquiz.values.QUESTION_CONTENT_TYPE;

public class QuestionContent {
    /**
     * Field names and JSON keys are crossed: content comes from "description", and contentImage
     * comes from "content".
     */
    @SerializedName("description")
    private final String content;

    @SerializedName("content")
    private final String contentImage;

    @SerializedName("type")
    private final QUESTION_CONTENT_TYPE type;

    public QuestionContent(String content, String contentImage, QUESTION_CONTENT_TYPE type) {
        this.content = content;
        this.contentImage = contentImage;
        this.type = type;
    }

    /**
     * Prefers the JSON "content" value and falls back to "description" only when "content" is
     * null.
     */
    public String getContent() {
        return contentImage != null ? contentImage : content;
    }

    public QUESTION_CONTENT_TYPE getType() {
        return type;
    }
}
