package io.realm;

/**
 * Accessor pair for the single persisted field, value, a String that can be null.
 */
public interface StringRealmRealmProxyInterface {
    /**
     * Unlike IntRealm, an absent value here shows as null.
     */
    public String realmGet$value();
    public void realmSet$value(String value);
}
