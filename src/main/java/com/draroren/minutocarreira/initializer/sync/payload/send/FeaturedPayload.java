/*
 * Request body with a single "action" field. The constructor argument, named as action parameters,
 * is stored as that action without change.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class FeaturedPayload {
    @SerializedName("action")
    private final String action;

    public FeaturedPayload(String pActionParams) {
        this.action = pActionParams;
    }

    public String getAction() {
        return action;
    }
}
