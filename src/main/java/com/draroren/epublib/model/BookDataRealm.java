/*
 * A Realm row holding one spine's pagination for one book under one layout. The page texts are
 * stored as a RealmList of StringRealm.
 */
package com.draroren.epublib.model;

import com.draroren.content.base.database.StringRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BookDataRealm extends RealmObject {
    /**
     * This long key decides which row copyToRealmOrUpdate overwrites. BookData has no id field, so
     * the key is whatever BookDataRealmConverter.toRealm sets.
     */
    @PrimaryKey
    private long id;
    /**
     * contentId, orientation, margin, lineHeight and textSize together form the filter in
     * BookDataManager.getBookDataList. A stored row is returned only if all five match.
     */
    private int contentId;
    private int orientation;
    private int margin;
    private int lineHeight;
    private int textSize;
    /**
     * The position of the model in the list passed to BookDataManager.addBookData.
     */
    private int spineIndex;
    private int totalPages;
    /**
     * Holds the page texts as StringRealm objects rather than the String[] that BookData uses.
     */
    private RealmList<StringRealm> pageText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public RealmList<StringRealm> getPageText() {
        return pageText;
    }

    public void setPageText(RealmList<StringRealm> pageText) {
        this.pageText = pageText;
    }
}
