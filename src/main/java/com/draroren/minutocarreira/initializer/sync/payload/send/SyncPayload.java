/*
 * Builds the body of a sync request from local state and serializes it with Gson in toJson. The
 * constructor does all the work: it turns each Content into a ProgressContentPayload, reduces
 * badges to their ids, wraps the added content id, copies the removed ids, maps favorite pairs and
 * normalizes the device id and the terms flag. Parts with nothing to send are set to null, which
 * the default Gson leaves out, so the JSON holds only keys that carry data.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.utils.DateUtils;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contentsync.repository.payload.SyncPayloadInterface;
import com.draroren.contextuserb2c.model.Badge;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.initializer.content.AttemptsConverter;
import com.draroren.minutocarreira.initializer.sync.payload.converter.ContentConverter;

import java.util.ArrayList;
import java.util.List;

public class SyncPayload implements SyncPayloadInterface {
    @SerializedName("lastUpdate")
    private final long lastUpdate;
    @SerializedName("progress")
    private final List<ProgressContentPayload> progressContentList;
    @SerializedName("badges")
    private final BadgePayload badgePayload;
    @SerializedName("addedContent")
    private final List<Integer> addedContentList;
    @SerializedName("deletedContent")
    private final List<Integer> removedContentList;
    @SerializedName("addedFavorite")
    private final List<FavoritesPayload> addedFavoritesList;
    @SerializedName("deletedFavorite")
    private final List<FavoritesPayload> removedFavoritesList;

    @SerializedName("device")
    private final String deviceId;
    @SerializedName("acceptedTermsOfUse")
    private final Boolean acceptedTermsOfUse;
    @SerializedName("acceptedPrivacyPolicy")
    private final Boolean acceptedPrivacyPolicy;

    public SyncPayload(String pLastUpdate,
                       List<Content> pContentList, List<Badge> pBadges, int pAddedContentId, List<Integer> pRemovedContentList, List<Pair<Integer, String>> pAddedFavoriteList, List<Pair<Integer, String>> pRemovedFavoriteList, String pDeviceId, Boolean pAcceptTermsOfUse) {
        // A null last update becomes 0. A non-null value must be a decimal long such as "12345",
        // or Long.parseLong throws NumberFormatException out of the constructor.
        if (pLastUpdate != null) {
            this.lastUpdate = Long.parseLong(pLastUpdate);
        } else {
            this.lastUpdate = 0;
        }
        // The progress list is always created, so "progress" is sent as an empty array rather than
        // dropped when there is no content.
        this.progressContentList = new ArrayList<>();

        if (pContentList != null) {
            for (Content lContent : pContentList) {
                List<EvaluationAttemptPayload> lEvaluationAttemptPayloadList = null;

                // Only quiz content carries attempts, converted by AttemptsConverter with the
                // content's hasScore flag; for other types the attempts stay null.
                if (lContent instanceof ContentQuiz) {
                    lEvaluationAttemptPayloadList = AttemptsConverter.toEvaluationAttemptPayloadList(((ContentQuiz) lContent).getContentAttemptsList(), lContent.hasScore());
                }

                Integer lSpineIndex = null;
                Float lSpineProgress = null;
                // The spine index and spine progress come only from epub content; for other types
                // both stay null and are omitted.
                if (lContent instanceof ContentEpub) {
                    ContentEpub epub = (ContentEpub) lContent;
                    lSpineIndex = epub.getSpineIndex();
                    lSpineProgress = epub.getSpineProgress();
                }
                this.progressContentList.add(
                        new ProgressContentPayload(
                                lContent.getId(),
                                lContent.getProgress(),
                                ContentConverter.toGamification(lContent),
                                lEvaluationAttemptPayloadList,
                                lSpineIndex,
                                lSpineProgress,
                                lContent.getCheckpoint(),
                                DateUtils.getStringFromLong(lContent.getLastUpdate())));
            }
        }
        // A null badge list drops "badges", while an empty list still sends an empty
        // "recoveredIds" array.
        if (pBadges != null) {
            List<Long> lBadgeIds = new ArrayList<>();
            for (Badge lBadge : pBadges) {
                lBadgeIds.add((long) lBadge.getId());
            }
            this.badgePayload = new BadgePayload(lBadgeIds);
        } else {
            this.badgePayload = null;
        }
        // An id of 0 means nothing was added and drops the key; any other id, such as 42, is sent
        // as the one-element list [42].
        if (pAddedContentId == 0) {
            this.addedContentList = null;
        } else {
            this.addedContentList = new ArrayList<>();
            this.addedContentList.add(pAddedContentId);
        }

        // Removed ids are copied into a new list. Unlike the favorite lists, an empty input here
        // stays an empty array instead of becoming null.
        if (pRemovedContentList == null) {
            this.removedContentList = null;
        } else {
            this.removedContentList = new ArrayList<>();
            this.removedContentList.addAll(pRemovedContentList);
        }


        // Null and empty favorite lists both drop the key. Each Pair maps second to the action and
        // first to the id, so (7, "x") becomes action "x" with id 7.
        if (pAddedFavoriteList == null || pAddedFavoriteList.isEmpty()) {
            this.addedFavoritesList = null;
        } else {
            this.addedFavoritesList = new ArrayList<>();
            for (Pair<Integer, String> lAddedFavoriteList : pAddedFavoriteList) {
                this.addedFavoritesList.add(new FavoritesPayload(lAddedFavoriteList.second, lAddedFavoriteList.first));
            }
        }

        if (pRemovedFavoriteList == null || pRemovedFavoriteList.isEmpty()) {
            this.removedFavoritesList = null;
        } else {
            this.removedFavoritesList = new ArrayList<>();
            for (Pair<Integer, String> lRemovedFavoritesList : pRemovedFavoriteList) {
                this.removedFavoritesList.add(new FavoritesPayload(lRemovedFavoritesList.second, lRemovedFavoritesList.first));
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty device id sends no "device" key
        // at all.
        if (TextUtils.isEmpty(pDeviceId)) {
            this.deviceId = null;
        } else {
            this.deviceId = pDeviceId;
        }

        // One flag drives both acceptances: true or false is copied into both fields, and null
        // leaves both out.
        if (pAcceptTermsOfUse != null) {
            this.acceptedTermsOfUse = pAcceptTermsOfUse;
            this.acceptedPrivacyPolicy = pAcceptTermsOfUse;
        } else {
            this.acceptedTermsOfUse = null;
            this.acceptedPrivacyPolicy = null;
        }
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public List<ProgressContentPayload> getProgressContentList() {
        return progressContentList;
    }

    public BadgePayload getBadgePayload() {
        return badgePayload;
    }


    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
