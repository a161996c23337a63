/*
 * A serializable note on a book, tied to a content id, a spine position and a title index. Its
 * identity rests only on the id, which is 0 unless a known id is passed in.
 */
package com.draroren.epublib.model;

import java.io.Serializable;

public class Annotation implements Serializable {
    private final int id;
    private final int contentId;
    private final int spineIndex;
    private String title;
    private int titleIndex;
    private String msg;

    public Annotation(int contentId,
                      String title,
                      int titleIndex,
                      String msg,
                      int spineOrder) {

        // Id 0 marks an annotation that has no stored id yet. AnnotationManager.addAnnotation
        // replaces it with the next id when at least one annotation is already stored.
        this.id = 0;
        this.contentId = contentId;
        this.title = title;
        this.titleIndex = titleIndex;
        this.msg = msg;
        // The spineOrder argument is stored as spineIndex, the field AnnotationManager filters and
        // sorts on.
        this.spineIndex = spineOrder;
    }

    /**
     * Takes an explicit id, so saving through copyToRealmOrUpdate overwrites the stored row with
     * that primary key.
     */
    public Annotation(int id,
                      int contentId,
                      String title,
                      int titleIndex,
                      String msg,
                      int spineOrder) {

        this.id = id;
        this.contentId = contentId;
        this.title = title;
        this.titleIndex = titleIndex;
        this.msg = msg;
        this.spineIndex = spineOrder;
    }

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Annotation annotation = (Annotation) o;
        // Only the id is compared. Two annotations with the same id but different text are equal,
        // and so are two new ones that both have id 0.
        return id == annotation.id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals comparing only the id.
        return id;
    }
}
