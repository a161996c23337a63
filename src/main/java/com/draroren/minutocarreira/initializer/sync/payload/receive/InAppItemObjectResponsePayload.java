/*
 * Holds the integer type and id of the object an in-app item refers to, both read from JSON, and
 * passes them unchanged into an InAppPurchaseObject when converted.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.contextinapp.model.InAppPurchaseObject;

public class InAppItemObjectResponsePayload {

    @SerializedName("type")
    private final int type;

    @SerializedName("id")
    private final int id;

    public InAppItemObjectResponsePayload(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public InAppPurchaseObject toObject() {
        return new InAppPurchaseObject(
            type, id
        );
    }

}
