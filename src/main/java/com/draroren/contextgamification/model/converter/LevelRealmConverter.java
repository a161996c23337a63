/*
 * Copies each Level field by field into a new LevelRealm that is not yet stored.
 * GamificationManager hands the resulting list to copyToRealmOrUpdate inside its transaction.
 */
package com.draroren.contextgamification.model.converter;

import com.draroren.contextgamification.model.Level;
import com.draroren.contextgamification.model.LevelRealm;

import io.realm.RealmList;

import java.util.List;

/**
 * Converts levels to their Realm form.
 */
public class LevelRealmConverter {

    /**
     * Needs a non-null level, since every getter is called on it.
     */
    public static LevelRealm toRealm(Level level) {
        LevelRealm realm = new LevelRealm();
        realm.setId(level.getId());
        realm.setName(level.getName());
        realm.setImage(level.getImage());
        realm.setPower(level.getPower());
        realm.setMinPoints(level.getMinPoints());
        return realm;
    }

    /**
     * Null input gives an empty list; null items are skipped.
     */
    public static RealmList<LevelRealm> toRealmList(List<Level> levels) {
        // Because id is the primary key, copyToRealmOrUpdate keeps one row per id, so two levels
        // with the same id end as the later one.
        RealmList<LevelRealm> ret = new RealmList<>();
        if (levels != null) {
            for (Level level : levels) {
                if (level != null) {
                    ret.add(toRealm(level));
                }
            }
        }
        return ret;
    }
}
