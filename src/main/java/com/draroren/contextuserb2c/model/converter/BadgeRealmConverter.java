package com.draroren.contextuserb2c.model.converter;

import com.draroren.contextuserb2c.model.Badge;
import com.draroren.contextuserb2c.model.BadgeRealm;
import com.draroren.contextuserb2c.values.BADGE_STATUS;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps between Badge and BadgeRealm; null inputs pass through as null, or as empty lists for the
 * list methods.
 */
public class BadgeRealmConverter {

    /**
     * Badges come from the server, so the new record is marked synced; only rescueBadge clears the
     * flag.
     */
    public static BadgeRealm toRealm(Badge from) {
        if (from == null)
            return null;

        // A null status does not survive the round trip: it is stored, and read back by fromRealm,
        // as STATUS_IN_PROGRESS.
        BadgeRealm to = new BadgeRealm();
        to.setId(from.getId());
        // The status is stored as its ordinal; a badge without status counts as in progress.
        to.setStatus(from.getStatus() != null ? from.getStatus().ordinal() : BADGE_STATUS.STATUS_IN_PROGRESS.ordinal());
        to.setName(from.getName());
        to.setDescription(from.getDescription());
        to.setImage(from.getImage());
        to.setInactiveImage(from.getInactiveImage());
        to.setPoints(from.getPoints());
        to.setProgressDone(from.getProgressDone());
        to.setProgressGoal(from.getProgressGoal());
        to.setSynced(true);
        return to;
    }

    public static Badge fromRealm(BadgeRealm from) {
        if (from == null)
            return null;

        // An ordinal outside BADGE_STATUS (a schema written by another version) gives a null
        // status rather than an exception.
        int status = from.getStatus();
        BADGE_STATUS badgeStatus = status >= 0 && status < BADGE_STATUS.values.length ? BADGE_STATUS.values[status] : null;

        return new Badge(from.getId(),
                badgeStatus,
                from.getName(),
                from.getDescription(),
                from.getImage(),
                from.getInactiveImage(),
                from.getPoints(),
                from.getProgressDone(),
                from.getProgressGoal());
    }

    /**
     * A null input yields an empty list, never null.
     */
    public static RealmList<BadgeRealm> toRealmList(List<Badge> badgeList) {
        // The list is unmanaged. Its records reach the database only when the caller copies them
        // into a Realm.
        RealmList<BadgeRealm> realmList = new RealmList<>();

        if (badgeList == null)
            return realmList;

        for (Badge badge : badgeList) {
            // Order is kept, and every element comes out marked synced by toRealm.
            realmList.add(toRealm(badge));
        }

        return realmList;
    }

    /**
     * Copies eagerly, so the result stays usable after the Realm closes. A null input yields an
     * empty list.
     */
    public static List<Badge> fromRealmList(List<BadgeRealm> realmList) {
        // Plain Badge objects in a new ArrayList, detached from the Realm records.
        List<Badge> badgeList = new ArrayList<>();

        if (realmList == null)
            return badgeList;

        for (BadgeRealm badgeRealm : realmList) {
            // Order is kept. A null element yields a null Badge in the result.
            badgeList.add(fromRealm(badgeRealm));
        }

        return badgeList;
    }
}
