/*
 * Maps a gamification badge from the server JSON and converts it to the Badge model. The static
 * toBadge walks a list and calls the private per-item toBadge. That call turns the numeric status
 * into a BADGE_STATUS, prefixes the image name into two asset paths and flattens the nested
 * progress block.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.contextuserb2c.model.Badge;
import com.draroren.contextuserb2c.values.BADGE_STATUS;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("status")
    private final int status;

    @SerializedName("image")
    private final String image;

    @SerializedName("progress")
    private final UserBadgeProgressResponsePayload progress;

    @SerializedName("points")
    private final int points;

    public UserBadgeResponsePayload(int id, String name, String description, int status, String image, UserBadgeProgressResponsePayload progress, int points) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.image = image;
        this.progress = progress;
        this.points = points;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public UserBadgeProgressResponsePayload getProgress() {
        return progress;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Returns null, not an empty list, when given null; otherwise it returns one Badge per payload
     * in the same order, so an empty input yields an empty list.
     */
    public static List<Badge> toBadge(List<UserBadgeResponsePayload> payloads) {

        if (payloads == null) {
            return null;
        }

        List<Badge> responsePayloadList = new ArrayList<>();
        for (UserBadgeResponsePayload payloadData : payloads) {
            responsePayloadList.add(payloadData.toBadge());
        }
        return responsePayloadList;
    }

    /**
     * status is used as an array index, so it must lie between 0 and the length of
     * BADGE_STATUS.values minus one or the call throws. For an image "star.png" the active path is
     * "badges/star.png" and the inactive one "badges/inactive-star.png".
     */
    private Badge toBadge() {
        return new Badge(
                id,
                BADGE_STATUS.values[status],
                name,
                description,
                "badges/" + image,
                "badges/inactive-" + image,
                points,
                progress != null ? progress.getDone() : -1,
                progress != null ? progress.getGoal() : -1
        );
    }
}
