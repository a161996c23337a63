/*
 * Holds one level from the sync response and maps it to the gamification Level model. toObject
 * passes the five fields straight through, in constructor order.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.contextgamification.model.Level;

/**
 * Gson-mapped gamification level: reached at minPoints points, power is its rank.
 */
public class LevelResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("image")
    private final String image;

    @SerializedName("power")
    private final int power;

    @SerializedName("minPoints")
    private final int minPoints;

    public LevelResponsePayload(int id, String name, String image, int power, int minPoints) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.power = power;
        this.minPoints = minPoints;
    }

    /**
     * Each call builds a new Level; nothing in this payload ties power to minPoints.
     */
    public Level toObject() {
        return new Level(id, name, image, power, minPoints);
    }
}
