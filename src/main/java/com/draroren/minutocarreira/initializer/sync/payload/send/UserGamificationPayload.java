/*
 * Points for one gamification type: a numeric type id, its points and a type description, sent as
 * "typeId", "points" and "typeDesc" inside GamificationPayload's "userPoints" list.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class UserGamificationPayload {
    @SerializedName("typeId")
    private final int typeId;
    @SerializedName("points")
    private final int points;
    @SerializedName("typeDesc")
    private final String typeDesc;

    public UserGamificationPayload(int pTypeId, int pPoints, String pTypeDesc) {
        this.typeId = pTypeId;
        this.points = pPoints;
        this.typeDesc = pTypeDesc;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPoints() {
        return points;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
