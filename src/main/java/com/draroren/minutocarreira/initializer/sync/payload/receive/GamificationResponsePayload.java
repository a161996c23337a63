/*
 * Receives two lists from JSON, content points and user points, and converts each into the
 * matching domain model list. Each public converter hands its field to a private list converter,
 * which walks the payloads in order and calls a private per-item toObject overload. Both overloads
 * resolve the type description string through POINT_TYPE.from and copy the id and points; content
 * points also carry a parameter.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.values.POINT_TYPE;

import java.util.ArrayList;
import java.util.List;

public class GamificationResponsePayload {

    @SerializedName("contentPoints")
    private final List<ContentPointsResponsePayload> contentPointsList;

    @SerializedName("userPoints")
    private final List<UserPointsResponsePayload> userPointsList;

    public GamificationResponsePayload(List<ContentPointsResponsePayload> contentPointsList, List<UserPointsResponsePayload> userPointsList) {
        this.contentPointsList = contentPointsList;
        this.userPointsList = userPointsList;
    }

    public List<ContentPointsResponsePayload> getContentPointsList() {
        return contentPointsList;
    }

    public List<UserPointsResponsePayload> getUserPointsList() {
        return userPointsList;
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // Methods:
    // -----------------------------------------------------------------------------------------------------------------------

    private ContentPoints toObject(ContentPointsResponsePayload payload) {
        return new ContentPoints(
            payload.getTypeId(),
            POINT_TYPE.from(payload.getTypeDesc()),
            payload.getPoints(),
            payload.getParameter()
        );
    }

    /**
     * Same mapping as the content version but without a parameter, since UserPoints takes only the
     * id, type and points.
     */
    private UserPoints toObject(UserPointsResponsePayload payload) {
        return new UserPoints(
            payload.getTypeId(),
            POINT_TYPE.from(payload.getTypeDesc()),
            payload.getPoints()
        );
    }

    private List<ContentPoints> toContentPointsList(List<ContentPointsResponsePayload> list) {

        // Null input stays null, so a missing contentPoints key reaches the caller as null. An
        // empty JSON array becomes an empty list.
        List<ContentPoints> contentPointsList = null;

        if (list != null) {

            contentPointsList = new ArrayList<>();

            for (ContentPointsResponsePayload contentPointsResponsePayload : list) {
                contentPointsList.add(
                        toObject(contentPointsResponsePayload)
                );
            }

        }

        return contentPointsList;
    }

    private List<UserPoints> toUserPointsList(List<UserPointsResponsePayload> list) {

        // Same null-versus-empty rule as the content list: an absent userPoints key gives null.
        List<UserPoints> userPointsList = null;

        if (list != null) {

            userPointsList = new ArrayList<>();

            for (UserPointsResponsePayload userPointsResponsePayload : list) {
                userPointsList.add(
                        toObject(userPointsResponsePayload)
                );
            }

        }

        return userPointsList;
    }


    // -----------------------------------------------------------------------------------------------------------------------
    // Public Methods:
    // -----------------------------------------------------------------------------------------------------------------------


    public List<ContentPoints> toContentPointsList() {
        // Builds a fresh list on every call, so repeated calls return distinct lists filled with
        // newly created ContentPoints objects.
        return toContentPointsList(contentPointsList);
    }

    public List<UserPoints> toUserPointsList() {
        return toUserPointsList(userPointsList);
    }

}
