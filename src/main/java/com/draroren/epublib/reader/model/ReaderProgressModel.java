/*
 * Records a reading position as a content index plus a float progress within that content, both
 * fixed at construction.
 */
package com.draroren.epublib.reader.model;

import java.io.Serializable;

public class ReaderProgressModel implements Serializable {

    private final int contentIndex;
    private final float progress;

    public ReaderProgressModel(int contentIndex, float progress) {
        this.contentIndex = contentIndex;
        this.progress = progress;
    }

    public int getContentIndex() {
        return contentIndex;
    }

    public float getProgress() {
        return progress;
    }
}
