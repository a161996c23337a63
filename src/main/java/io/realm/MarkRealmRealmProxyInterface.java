package io.realm;

/**
 * Accessor pairs for the persisted fields: id, contentId, spineIndex and spineProgress. All are
 * primitive, so none can be null.
 */
public interface MarkRealmRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$contentId();
    public void realmSet$contentId(int value);
    /**
     * This is the same int/float position pair as spineIndex and spineProgress in
     * CarreiraContentRealm.
     */
    public int realmGet$spineIndex();
    public void realmSet$spineIndex(int value);
    public float realmGet$spineProgress();
    public void realmSet$spineProgress(float value);
}
