package com.draroren.contextcontents.model;

import io.realm.RealmObject;

/**
 * Stored form of ContentOptions, one option chosen in an answer; either id may be null.
 */
public class ContentOptionsRealm extends RealmObject {

    /**
     * Both ids are Integer rather than int, so a missing id is stored and read back as null
     * instead of 0.
     */
    private Integer idOption;
    private Integer idRelation;

    /**
     * Realm needs a public no-argument constructor to create instances when reading the database.
     */
    public ContentOptionsRealm() {
    }

    public Integer getIdOption() {
        return idOption;
    }

    public void setIdOption(Integer idOption) {
        this.idOption = idOption;
    }

    public Integer getIdRelation() {
        return idRelation;
    }

    public void setIdRelation(Integer idRelation) {
        this.idRelation = idRelation;
    }
}
