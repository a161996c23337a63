/*
 * Mutable Realm storage for a badge, filled by BadgeRealmConverter.toRealm and turned back into an
 * immutable Badge by fromRealm. Realm needs the fields and accessors in this plain form.
 */
package com.draroren.contextuserb2c.model;

import io.realm.RealmObject;

/**
 * Realm-persisted copy of Badge. The status is stored as the BADGE_STATUS ordinal; synced is false
 * while a local change (a rescued badge) still has to go up with the next sync.
 */
public class BadgeRealm extends RealmObject {

    private int id;
    /**
     * A null Badge status is stored as the STATUS_IN_PROGRESS ordinal; an ordinal that is out of
     * range when read becomes a null status.
     */
    private int status;
    private String name;
    private String description;
    private String image;
    private String inactiveImage;
    private int points;
    /**
     * Both progress values are copied unchanged, including the -1 used when no progress was sent.
     */
    private int progressDone;
    private int progressGoal;
    /**
     * The converter always sets this to true; only records created some other way start at the
     * primitive default, false.
     */
    private boolean synced;

    /**
     * Realm needs a public no-argument constructor.
     */
    public BadgeRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInactiveImage() {
        return inactiveImage;
    }

    public void setInactiveImage(String inactiveImage) {
        this.inactiveImage = inactiveImage;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getProgressDone() {
        return progressDone;
    }

    public void setProgressDone(int progressDone) {
        this.progressDone = progressDone;
    }

    public int getProgressGoal() {
        return progressGoal;
    }

    public void setProgressGoal(int progressGoal) {
        this.progressGoal = progressGoal;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
