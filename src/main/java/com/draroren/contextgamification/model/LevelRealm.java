/*
 * Holds one level as a Realm row with the same five fields as Level. LevelRealmConverter fills it
 * through the setters, and GamificationManager deletes and rewrites these rows in the default
 * Realm.
 */
package com.draroren.contextgamification.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored form of Level; id is the primary key.
 */
public class LevelRealm extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private int power;
    private int minPoints;

    /**
     * Realm builds instances through this public no-argument constructor when it reads rows, so it
     * has to stay.
     */
    public LevelRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getMinPoints() {
        return minPoints;
    }

    public void setMinPoints(int minPoints) {
        this.minPoints = minPoints;
    }
}
