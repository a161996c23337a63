/*
 * Gson holder for one points entry: a points amount tagged with a numeric type id and its text
 * description, each set once by the constructor and read back through getters.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class UserPointsResponsePayload {

    @SerializedName("typeId")
    private final int typeId;

    @SerializedName("points")
    private final int points;

    @SerializedName("typeDesc")
    private final String typeDesc;


    public UserPointsResponsePayload(int typeId, int points, String typeDesc) {
        this.typeId = typeId;
        this.points = points;
        this.typeDesc = typeDesc;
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
