/*
 * A serializable reading position in a book: a spine index plus a float progress within that
 * spine, tied to a content id. Its identity rests only on the id.
 */
package com.draroren.epublib.model;

import java.io.Serializable;

public class Mark implements Serializable {
    private final int id;
    private final int contentId;
    private final int spineIndex;
    private final float spineProgress;


    public Mark(int contentId, int spineIndex, float spineProgress) {
        // Id 0 stands for a mark that has not been given an id.
        this.id = 0;
        this.contentId = contentId;
        this.spineIndex = spineIndex;
        this.spineProgress = spineProgress;
    }

    public Mark(int id, int contentId, int spineIndex, float spineProgress) {
        this.id = id;
        this.contentId = contentId;
        this.spineIndex = spineIndex;
        this.spineProgress = spineProgress;
    }

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public float getSpineProgress() {
        return spineProgress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Mark mark = (Mark) o;
        // Marks are equal when their ids match, whatever their position. Two marks built with the
        // three-argument constructor are therefore always equal.
        return id == mark.id;
    }

    @Override
    public int hashCode() {
        // The id is the hash, consistent with equals.
        return id;
    }
}
