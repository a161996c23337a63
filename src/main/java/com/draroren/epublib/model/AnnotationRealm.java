package com.draroren.epublib.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored form of an Annotation, with the same six fields and a primary key on id. Setters let
 * AnnotationManager assign a new id before copyToRealmOrUpdate, which inserts a row or overwrites
 * the one with a matching id.
 */
public class AnnotationRealm extends RealmObject {
    @PrimaryKey
    private int id;
    private int contentId;
    private String title;
    private int titleIndex;
    private String msg;
    private int spineIndex ;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }
}
