/*
 * Holds one chapter entry's title, its index string and whether it is a parent entry, all fixed at
 * construction and returned by the getters.
 */
package com.draroren.epublib.reader.model;

import java.io.Serializable;

public class ReaderChapterModel implements Serializable {

    private final String mTitle;
    private final String mIndex;
    private final boolean mIsParent;

    public ReaderChapterModel(String title, String index, boolean isParent) {
        mTitle = title;
        mIndex = index;
        mIsParent = isParent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIndex() {
        return mIndex;
    }

    public boolean isParent() {
        return mIsParent;
    }
}
