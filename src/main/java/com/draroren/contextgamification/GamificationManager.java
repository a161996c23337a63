package com.draroren.contextgamification;

import android.content.Context;

import com.draroren.content.base.interfaces.GamificationInterface;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.contextgamification.model.Level;
import com.draroren.contextgamification.model.LevelRealm;
import com.draroren.contextgamification.model.converter.LevelRealmConverter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Works out the points a finished content gives and keeps the levels in the default Realm;
 * subclasses decide what a level up shows.
 */
public abstract class GamificationManager implements GamificationInterface<Level> {

    /**
     * The context is not kept.
     */
    public GamificationManager(Context context) {
    }

    /**
     * Points the user earns by finishing a content on the given date with the given score (0 for
     * contents without one). Every rule counts once: access, progress (a finished content has
     * reached any progress) and conclusion always, score only when the score reaches the rule's
     * parameter; unknown rule types give nothing. Null rules give an empty list.
     */
    @Override
    public List<Points> calc(List<ContentPoints> contentPointsList, Date date, int score) {
        List<Points> earned = new ArrayList<>();
        if (contentPointsList == null) {
            return earned;
        }
        for (ContentPoints rule : contentPointsList) {
            // Null rules and rules without a type are skipped silently.
            if (rule == null || rule.getType() == null) {
                continue;
            }
            boolean reached;
            switch (rule.getType()) {
                case ACCESS:
                case PROGRESS:
                case CONCLUSION:
                    reached = true;
                    break;
                case SCORE:
                    // Equal counts: parameter 70 and score 70 earn the points. A content passed
                    // with score 0 reaches only rules whose parameter is 0 or below.
                    reached = score >= rule.getParameter();
                    break;
                default:
                    reached = false;
                    break;
            }
            if (reached) {
                // Example: ACCESS for 10 and SCORE (parameter 70) for 20, with score 65, give one
                // entry of 10 points. Each rule gives its own entry, so two ACCESS rules give two.
                earned.add(new UserPoints(rule.getTypeId(), rule.getType(), rule.getPoints()));
            }
        }
        return earned;
    }

    /**
     * Replaces the stored levels; null leaves them untouched, an empty list clears them.
     */
    @Override
    public void setLevelList(final List<Level> levels) {
        if (levels == null) return;
        // Every instance from getDefaultInstance is closed in finally, even when the transaction
        // fails.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Delete and insert share one transaction, so a failure rolls both back and
                    // the old levels stay.
                    realm.delete(LevelRealm.class);
                    // All rows were just deleted, so with duplicate ids in the list the last one
                    // is what stays stored.
                    realm.copyToRealmOrUpdate(LevelRealmConverter.toRealmList(levels));
                }
            });
        } catch (Exception e) {
            // Failures are printed and not rethrown, so the caller gets no signal.
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    @Override
    public void clearDatabase() {
        // Deletes only levels; other Realm classes stay.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(LevelRealm.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shows that the user reached the level of the given power.
     */
    public abstract void openLevelUpActivity(int newPower);
}
