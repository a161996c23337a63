package io.realm;

/**
 * Accessor pair for the single persisted field, value, an int that cannot be null.
 */
public interface IntRealmRealmProxyInterface {
    /**
     * An unset value reads 0, so 0 cannot be told apart from an absent value.
     */
    public int realmGet$value();
    public void realmSet$value(int value);
}
