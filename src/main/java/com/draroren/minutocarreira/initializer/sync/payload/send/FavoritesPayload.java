/*
 * One favorite change made of an action string and a content id. SyncPayload builds it from a
 * Pair, taking the String half as the action and the Integer half as the id.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class FavoritesPayload {

    @SerializedName("action")
    private final String action;
    @SerializedName("id")
    private final int id;

    public FavoritesPayload(String pAction, int pId) {
        this.action = pAction;
        this.id = pId;
    }

    public String getAction() {
        return action;
    }

    public int getId() {
        return id;
    }
}
