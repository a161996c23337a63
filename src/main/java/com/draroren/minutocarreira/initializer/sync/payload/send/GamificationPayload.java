/*
 * Wraps a list of UserGamificationPayload entries under "userPoints". SyncPayload gets one per
 * content item from ContentConverter.toGamification and sends it as the "gamification" part of
 * that item's progress entry.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamificationPayload {
    @SerializedName("userPoints")
    private final List<UserGamificationPayload> userGamificationPayloadList;

    public GamificationPayload(List<UserGamificationPayload> pUserGamificationPayloadList) {
        this.userGamificationPayloadList = pUserGamificationPayloadList;
    }

    public List<UserGamificationPayload> getUserGamificationPayloadList() {
        return userGamificationPayloadList;
    }
}
