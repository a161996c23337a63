/*
 * Describes one content part of a book. Its index and file path are fixed, while its text, page
 * split, start page, and priority and loaded flags are set afterwards, mostly by ReaderBookModel.
 */
package com.draroren.epublib.reader.model;

import java.io.Serializable;

public class ReaderContentModel implements Serializable {

    private final String mIndex;

    private final String mFilePath;

    /**
     * These two fields are transient, so page text and raw content are not serialized and come
     * back null after deserialization. The page counts and flags are kept.
     */
    private transient String[] mPageText;

    private transient String mContent;

    /**
     * Stays zero until a count is set. ReaderBookModel sums these counts in list order to derive
     * each part's start page.
     */
    private int mTotalOfPages;

    private int mStartPage;

    private boolean mIsPriority;

    private boolean mIsLoaded;


    public ReaderContentModel(String content, String index, String filePath) {


        mContent = content;
        mIndex = index;
        mFilePath = filePath;

    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getIndex() {
        return mIndex;
    }

    public int getStartPage() {
        return mStartPage;
    }

    public void setStartPage(int startPage) {
        mStartPage = startPage;
    }

    public int getTotalOfPages() {
        return mTotalOfPages;
    }

    public void setTotalOfPages(int totalOfPages) {
        mTotalOfPages = totalOfPages;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isPriority() {
        return mIsPriority;
    }

    public void setPriority(boolean priority) {
        mIsPriority = priority;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setLoaded(boolean loaded) {
        mIsLoaded = loaded;
    }

    public String[] getPageText() {
        return mPageText;
    }

    public void setPageText(String[] pageText) {
        mPageText = pageText;
    }
}
