/*
 * Gson holder of a badge's progress counts; UserBadgeResponsePayload copies done and goal into its
 * Badge, or -1 for both when this block is absent.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class UserBadgeProgressResponsePayload {

    @SerializedName("done")
    private final int done;

    @SerializedName("goal")
    private final int goal;


    public UserBadgeProgressResponsePayload(int done, int goal) {
        this.done = done;
        this.goal = goal;
    }

    public int getDone() {
        return done;
    }

    public int getGoal() {
        return goal;
    }
}
