package com.draroren.contextcontents.model.converter;

import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.values.POINT_TYPE;
import com.draroren.contextcontents.model.ContentPointsRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the point rules of a content to and from their Realm form; the type is stored as the
 * POINT_TYPE name.
 */
public class ContentPointsRealmConverter {

    public static ContentPointsRealm toRealm(ContentPoints contentPoints) {
        ContentPointsRealm realm = new ContentPointsRealm();
        // typeId is copied on its own, so it and type can disagree if they came in that way.
        realm.setTypeId(contentPoints.getTypeId());
        // A null type is stored as null rather than failing on name().
        realm.setType(contentPoints.getType() != null ? contentPoints.getType().name() : null);
        realm.setPoints(contentPoints.getPoints());
        realm.setParameter(contentPoints.getParameter());
        return realm;
    }

    /**
     * A stored type this version does not know reads back as UNKNOWN.
     */
    public static ContentPoints fromRealm(ContentPointsRealm realm) {
        return new ContentPoints(realm.getTypeId(), POINT_TYPE.from(realm.getType()), realm.getPoints(), realm.getParameter());
    }

    /**
     * Null input gives an empty list; null items are skipped.
     */
    public static RealmList<ContentPointsRealm> toRealmListContentPoints(List<ContentPoints> list) {
        RealmList<ContentPointsRealm> ret = new RealmList<>();
        if (list != null) {
            for (ContentPoints contentPoints : list) {
                // Null rules are dropped, so the stored list can be shorter than the input.
                if (contentPoints != null) {
                    ret.add(toRealm(contentPoints));
                }
            }
        }
        return ret;
    }

    /**
     * Null input gives an empty list; order is kept.
     */
    public static List<ContentPoints> fromRealmListContentPoints(List<ContentPointsRealm> list) {
        List<ContentPoints> ret = new ArrayList<>();
        if (list != null) {
            for (ContentPointsRealm realm : list) {
                // There is no null check here; lists written by toRealmListContentPoints never
                // hold nulls.
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
