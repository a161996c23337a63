/*
 * Each attempt is copied field by field, and the private overloads build its answers and their
 * chosen options as nested RealmLists; the reverse path rebuilds plain Java lists. Writing skips
 * null attempts, answers and options, while reading assumes the stored lists hold no null items.
 * The public list methods apply the per-item steps in order, and the two-argument reader can leave
 * out attempts already marked synced.
 */
package com.draroren.contextcontents.model.converter;

import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentOptions;
import com.draroren.contentquiz.model.ContentResponses;
import com.draroren.contextcontents.model.ContentAttemptsRealm;
import com.draroren.contextcontents.model.ContentOptionsRealm;
import com.draroren.contextcontents.model.ContentResponsesRealm;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts quiz and evaluation attempts, with their answers and chosen options, to and from their
 * Realm form. Attempts converted from the model are marked synced; callers storing a new attempt
 * clear the flag themselves.
 */
public class ContentAttemptsRealmConverter {

    /**
     * The answer list is always set, never null, even when the model has no answers; the synced
     * flag set at the end applies to the whole attempt, since answers carry no flag of their own.
     */
    public static ContentAttemptsRealm toRealm(ContentAttempts attempt) {
        ContentAttemptsRealm realm = new ContentAttemptsRealm();
        realm.setAttemptDate(attempt.getAttemptDate());
        realm.setScore(attempt.getScore());
        realm.setTotalTime(attempt.getTotalTime());
        RealmList<ContentResponsesRealm> responses = new RealmList<>();
        if (attempt.getContentResponsesList() != null) {
            for (ContentResponses response : attempt.getContentResponsesList()) {
                if (response != null) {
                    responses.add(toRealm(response));
                }
            }
        }
        realm.setContentResponsesList(responses);
        realm.setSynced(true);
        return realm;
    }

    public static ContentAttempts fromRealm(ContentAttemptsRealm realm) {
        List<ContentResponses> responses = new ArrayList<>();
        if (realm.getContentResponsesList() != null) {
            for (ContentResponsesRealm response : realm.getContentResponsesList()) {
                responses.add(fromRealm(response));
            }
        }
        // A stored attempt whose answer list is null comes back with an empty list, not null.
        return new ContentAttempts(realm.getAttemptDate(), realm.getScore(), realm.getTotalTime(), responses);
    }

    private static ContentResponsesRealm toRealm(ContentResponses response) {
        ContentResponsesRealm realm = new ContentResponsesRealm();
        realm.setQuestionId(response.getQuestionId());
        realm.setWeight(response.getWeight());
        realm.setCorrect(response.isCorrect());
        RealmList<ContentOptionsRealm> options = new RealmList<>();
        if (response.getOptions() != null) {
            for (ContentOptions option : response.getOptions()) {
                if (option != null) {
                    // Options are copied inline; idOption and idRelation are Integer on both
                    // sides, so null ids pass through unchanged.
                    ContentOptionsRealm optionRealm = new ContentOptionsRealm();
                    optionRealm.setIdOption(option.getIdOption());
                    optionRealm.setIdRelation(option.getIdRelation());
                    options.add(optionRealm);
                }
            }
        }
        realm.setContentOptionsList(options);
        return realm;
    }

    private static ContentResponses fromRealm(ContentResponsesRealm realm) {
        List<ContentOptions> options = new ArrayList<>();
        if (realm.getContentOptionsList() != null) {
            for (ContentOptionsRealm option : realm.getContentOptionsList()) {
                // The ContentOptions constructor takes idRelation before idOption, the reverse of
                // the setter order in toRealm; swapping them would silently mix the two ids.
                options.add(new ContentOptions(option.getIdRelation(), option.getIdOption()));
            }
        }
        // The argument order here is weight, correct, options, questionId, unlike the setter order
        // in toRealm.
        return new ContentResponses(realm.getWeight(), realm.isCorrect(), options, realm.getQuestionId());
    }

    /**
     * Null input gives an empty list; null attempts are skipped and order is kept.
     */
    public static RealmList<ContentAttemptsRealm> toRealmListContentAttempts(List<ContentAttempts> list) {
        RealmList<ContentAttemptsRealm> ret = new RealmList<>();
        if (list != null) {
            for (ContentAttempts attempt : list) {
                if (attempt != null) {
                    ret.add(toRealm(attempt));
                }
            }
        }
        return ret;
    }

    /**
     * Includes synced attempts; the same as fromRealmListContentAttempts(list, true).
     */
    public static List<ContentAttempts> fromRealmListContentAttempts(List<ContentAttemptsRealm> list) {
        return fromRealmListContentAttempts(list, true);
    }

    /**
     * Without includeSynced only the attempts not yet sent up are returned. Order is kept, which
     * the attempt update relies on. Null input gives an empty list.
     */
    public static List<ContentAttempts> fromRealmListContentAttempts(List<ContentAttemptsRealm> list, boolean includeSynced) {
        List<ContentAttempts> ret = new ArrayList<>();
        if (list != null) {
            for (ContentAttemptsRealm realm : list) {
                // Example: stored attempts [synced, unsynced, synced] with includeSynced false
                // give one attempt, the middle one; with true, all three come back in the same
                // order.
                if (!includeSynced && realm.isSynced()) {
                    continue;
                }
                ret.add(fromRealm(realm));
            }
        }
        return ret;
    }
}
