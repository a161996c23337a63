package com.draroren.contextcontents.model.converter;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.contextcontents.model.UserPointsRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns points computed on the device into rows to store, and collects the points a user holds on
 * a content tree.
 */
public class UserPointsConverter {

    /**
     * Rows for the given points, marked synced like every converted row; callers that store points
     * earned on the device clear the flag themselves. Null input gives an empty list.
     */
    public static RealmList<UserPointsRealm> fromPointsList(List<? extends Points> pointsList) {
        return UserPointsRealmConverter.toRealmListUserPoints(pointsList);
    }

    /**
     * The user's points on the content and, for a group or task, on every content inside it, in
     * tree order. Null content gives null.
     */
    public static List<Points> toPointsList(Content content) {
        if (content == null) {
            // Callers must handle null here, unlike the empty list returned for content without
            // points.
            return null;
        }
        List<Points> ret = new ArrayList<>();
        addPoints(content, ret);
        return ret;
    }

    /**
     * Depth-first: a content's own points come first, then each child's in list order.
     */
    private static void addPoints(Content content, List<Points> out) {
        if (content.getUserPointsList() != null) {
            for (UserPoints userPoints : content.getUserPointsList()) {
                if (userPoints != null) {
                    out.add(userPoints);
                }
            }
        }
        // Only ContentGroup children are visited; any other content adds just its own points.
        if (content instanceof ContentGroup && ((ContentGroup) content).getContentList() != null) {
            for (Content child : ((ContentGroup) content).getContentList()) {
                if (child != null) {
                    // Each level of nesting adds one stack frame, and the tree must have no cycles
                    // or this never ends.
                    addPoints(child, out);
                }
            }
        }
    }
}
