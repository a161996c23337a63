/*
 * Gson holder for a user's gamification block. UserResponsePayload.toObject reads the total points
 * and takes the position from rankingPosition when that block exists, or 0 otherwise. It converts
 * the badge list through UserBadgeResponsePayload.toBadge only when that list is not null.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserGamificationResponsePayload {

    @SerializedName("points")
    private final int points;

    @SerializedName("rankingPosition")
    private final UserRankingPositionPayload rankingPosition;

    @SerializedName("badges")
    private final List<UserBadgeResponsePayload> badgeResponsePayloadList;

    /**
     * The parameter is named userRankingPositionPayload but fills rankingPosition, the field bound
     * to the JSON key.
     */
    public UserGamificationResponsePayload(int points, UserRankingPositionPayload userRankingPositionPayload, List<UserBadgeResponsePayload> badgeResponsePayloadList) {
        this.points = points;
        this.rankingPosition = userRankingPositionPayload;
        this.badgeResponsePayloadList = badgeResponsePayloadList;
    }

    public int getPoints() {
        return points;
    }

    public UserRankingPositionPayload getRankingPosition() {
        return rankingPosition;
    }

    public List<UserBadgeResponsePayload> getBadgeResponsePayloadList() {
        return badgeResponsePayloadList;
    }
}
