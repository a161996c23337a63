/*
 * Plain holder for one points rule of a content item, filled by Gson from typeId, parameter,
 * points and typeDesc; it has no conversion method and is read only through its getters.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class ContentPointsResponsePayload {

    /**
     * Primitive ints, so a missing key reads as 0 rather than null.
     */
    @SerializedName("typeId")
    private final int typeId;

    @SerializedName("parameter")
    private final int parameter;

    @SerializedName("points")
    private final int points;

    @SerializedName("typeDesc")
    private final String typeDesc;

    public ContentPointsResponsePayload(final int typeId, final int parameter, final int points, final String typeDesc) {
        this.typeId = typeId;
        this.parameter = parameter;
        this.points = points;
        this.typeDesc = typeDesc;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getParameter() {
        return parameter;
    }

    public int getPoints() {
        return points;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
