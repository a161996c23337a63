package com.draroren.contextcontents.model.converter;

import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.values.POINT_TYPE;
import com.draroren.contextcontents.model.UserPointsRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the points a user earned on a content to and from their Realm form. Points converted
 * from the model come from the server and are marked synced.
 */
public class UserPointsRealmConverter {

    public static UserPointsRealm toRealm(Points userPoints) {
        UserPointsRealm realm = new UserPointsRealm();
        realm.setTypeId(userPoints.getTypeId());
        // The enum name is stored, so stored rows do not depend on the order of the constants; a
        // null type stays null.
        realm.setType(userPoints.getType() != null ? userPoints.getType().name() : null);
        realm.setPoints(userPoints.getPoints());
        // Model points are taken as coming from the server; points earned locally must have this
        // flag cleared after conversion.
        realm.setSynced(true);
        return realm;
    }

    public static UserPoints fromRealm(UserPointsRealm realm) {
        // synced is not carried into UserPoints and is lost once a row is read back, so any
        // filtering on it must happen before this call.
        return new UserPoints(realm.getTypeId(), POINT_TYPE.from(realm.getType()), realm.getPoints());
    }

    /**
     * Null input gives an empty list; null items are skipped.
     */
    public static RealmList<UserPointsRealm> toRealmListUserPoints(List<? extends Points> list) {
        RealmList<UserPointsRealm> ret = new RealmList<>();
        if (list != null) {
            for (Points userPoints : list) {
                if (userPoints != null) {
                    ret.add(toRealm(userPoints));
                }
            }
        }
        return ret;
    }

    /**
     * Without includeSynced only the points not yet sent up are returned. Null input gives an
     * empty list.
     */
    public static List<UserPoints> fromRealmListUserPoints(List<UserPointsRealm> list, boolean includeSynced) {
        List<UserPoints> ret = new ArrayList<>();
        if (list != null) {
            for (UserPointsRealm realm : list) {
                // With includeSynced true, every row is kept whatever its flag.
                if (!includeSynced && realm.isSynced()) {
                    continue;
                }
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
