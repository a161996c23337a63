/*
 * Progress record for one content item inside the sync request's "progress" list. SyncPayload
 * fills progress, checkpoint, last update and gamification for every item, quiz attempts only for
 * a ContentQuiz, and the spine position only for a ContentEpub. Fields that stay null, such as the
 * spine pair of an item that is not an epub, are left out by the default Gson in
 * SyncPayload.toJson.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgressContentPayload {
    /**
     * Serialized as "content", not "id", even though the getter is named getId.
     */
    @SerializedName("content")
    private final int id;
    @SerializedName("progress")
    private final Integer progress;
    @SerializedName("gamification")
    private final GamificationPayload gamificationPayload;
    @SerializedName("attempts")
    private final List<EvaluationAttemptPayload> attemptsPayload;
    @SerializedName("spineIndex")
    private final Integer spineIndex;
    @SerializedName("spineProgress")
    private final Float spineProgress;
    @SerializedName("checkpoint")
    private final Integer checkpoint;
    /**
     * Text made by DateUtils.getStringFromLong from the content's long timestamp, unlike
     * SyncPayload's top-level lastUpdate, which is sent as a number.
     */
    @SerializedName("lastUpdate")
    private final String lastUpdate;

    public ProgressContentPayload(int pId, Integer pProgress, GamificationPayload pGamificationPayload, List<EvaluationAttemptPayload> pAttemptsPayload, Integer pSpineIndex, Float pSpineProgress, Integer pCheckpoint, String pLastUpdate) {
        this.id = pId;
        this.progress = pProgress;
        this.gamificationPayload = pGamificationPayload;
        this.attemptsPayload = pAttemptsPayload;
        this.spineIndex = pSpineIndex;
        this.spineProgress = pSpineProgress;
        this.checkpoint = pCheckpoint;
        this.lastUpdate = pLastUpdate;
    }

    public int getId() {
        return id;
    }

    public Integer getProgress() {
        return progress;
    }

    public GamificationPayload getGamificationPayload() {
        return gamificationPayload;
    }

    public List<EvaluationAttemptPayload> getAttemptsPayload() {
        return attemptsPayload;
    }

    public Integer getSpineIndex() {
        return spineIndex;
    }

    public Float getSpineProgress() {
        return spineProgress;
    }

    public Integer getCheckpoint() {
        return checkpoint;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
