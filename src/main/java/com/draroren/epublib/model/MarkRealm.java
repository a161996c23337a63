/*
 * Realm entity for a reading mark, keyed by id, that holds the content id, spine index and spine
 * progress. Each public getter and setter goes through the matching realmGet$/realmSet$ method. On
 * a plain instance that method reads or writes the field, and a RealmObjectProxy subclass can
 * override it to reach the stored row.
 */
package com.draroren.epublib.model;

import io.realm.MarkRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class MarkRealm extends RealmObject implements MarkRealmRealmProxyInterface {

    /**
     * copyToRealmOrUpdate keys on this field, so saving a mark whose id already exists replaces
     * that row.
     */
    @PrimaryKey
    private int id;

    private int contentId;
    private int spineIndex;
    private float spineProgress;

    public MarkRealm() {
        // Only proxy instances created by Realm get their object context injected; objects built
        // with new stay unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getContentId() {
        return realmGet$contentId();
    }

    public void setContentId(int contentId) {
        realmSet$contentId(contentId);
    }

    public int getSpineIndex() {
        return realmGet$spineIndex();
    }

    public void setSpineIndex(int spineIndex) {
        realmSet$spineIndex(spineIndex);
    }

    public float getSpineProgress() {
        return realmGet$spineProgress();
    }

    public void setSpineProgress(float spineProgress) {
        realmSet$spineProgress(spineProgress);
    }

    @Override
    public int realmGet$contentId() {
        return contentId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$spineIndex() {
        return spineIndex;
    }

    @Override
    public float realmGet$spineProgress() {
        return spineProgress;
    }

    @Override
    public void realmSet$contentId(int contentId) {
        this.contentId = contentId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$spineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    @Override
    public void realmSet$spineProgress(float spineProgress) {
        this.spineProgress = spineProgress;
    }
}
