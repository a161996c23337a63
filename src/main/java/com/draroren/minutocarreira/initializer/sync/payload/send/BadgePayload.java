/*
 * Request body that lists badge ids under "recoveredIds". SyncPayload fills it with the ids of its
 * Badge objects, each widened from int to long.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BadgePayload {
    @SerializedName("recoveredIds")
    private final List<Long> recoveredIds;

    public BadgePayload(List<Long> pRecoveredIds) {
        this.recoveredIds = pRecoveredIds;
    }

    public List<Long> getRecoveredIds() {
        return recoveredIds;
    }
}
