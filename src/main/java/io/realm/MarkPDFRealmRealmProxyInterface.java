package io.realm;

/**
 * Accessor pairs for the persisted fields: id, contentId and pageNumber. All are int and cannot
 * be null.
 */
public interface MarkPDFRealmRealmProxyInterface {
    /**
     * contentId refers to a content by number only, not through a Realm link.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$contentId();
    public void realmSet$contentId(int value);
    public int realmGet$pageNumber();
    public void realmSet$pageNumber(int value);
}
