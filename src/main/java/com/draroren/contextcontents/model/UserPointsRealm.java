package com.draroren.contextcontents.model;

import io.realm.RealmObject;

/**
 * Stored form of UserPoints, points the user earned on a content. synced is false for points
 * earned on this device and not yet sent up by a sync.
 */
public class UserPointsRealm extends RealmObject {

    private int typeId;
    /**
     * The POINT_TYPE name, or null when the model had none.
     */
    private String type;
    private int points;
    /**
     * Java's default is false, but the converter sets true, so points earned on the device must
     * have this cleared before storing.
     */
    private boolean synced;

    /**
     * Realm needs a public no-argument constructor to create instances when reading the database.
     */
    public UserPointsRealm() {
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

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
