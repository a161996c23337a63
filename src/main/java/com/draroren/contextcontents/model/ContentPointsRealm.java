package com.draroren.contextcontents.model;

import io.realm.RealmObject;

/**
 * Stored form of ContentPoints, a rule of how many points a content gives: typeId and the
 * POINT_TYPE name as the server sent them, the points and the rule's parameter.
 */
public class ContentPointsRealm extends RealmObject {

    /**
     * Stored as received; nothing here checks that it matches type.
     */
    private int typeId;
    /**
     * Holds the POINT_TYPE name rather than its ordinal, so reordering the enum constants leaves
     * stored rows readable; null when the model had no type.
     */
    private String type;
    private int points;
    private int parameter;

    /**
     * Realm needs a public no-argument constructor to create instances when reading the database.
     */
    public ContentPointsRealm() {
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getParameter() {
        return parameter;
    }

    public void setParameter(int parameter) {
        this.parameter = parameter;
    }
}
