package com.draroren.contextcontents.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Stored form of ContentAttempts, one try at a quiz or evaluation with its answers. synced is
 * false for attempts made on this device and not yet sent up by a sync.
 */
public class ContentAttemptsRealm extends RealmObject {

    private Date attemptDate;
    private int score;
    private int totalTime;
    /**
     * The converters always set a list here, empty when the model had none, so rows they write
     * never hold null.
     */
    private RealmList<ContentResponsesRealm> contentResponsesList;
    /**
     * Java's default of false holds only for rows built directly; converted rows start as true, so
     * a new local attempt must clear this before storing.
     */
    private boolean synced;

    /**
     * Realm needs a public no-argument constructor to create instances when reading the database.
     */
    public ContentAttemptsRealm() {
    }

    public Date getAttemptDate() {
        return attemptDate;
    }

    public void setAttemptDate(Date attemptDate) {
        this.attemptDate = attemptDate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public RealmList<ContentResponsesRealm> getContentResponsesList() {
        return contentResponsesList;
    }

    public void setContentResponsesList(RealmList<ContentResponsesRealm> contentResponsesList) {
        this.contentResponsesList = contentResponsesList;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
