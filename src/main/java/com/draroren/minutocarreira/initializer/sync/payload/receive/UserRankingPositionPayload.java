/*
 * Gson holder for a user's ranking position; UserResponsePayload copies it into User and uses 0
 * when this block is missing.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class UserRankingPositionPayload {

    @SerializedName("position")
    private final int position;


    public UserRankingPositionPayload(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
