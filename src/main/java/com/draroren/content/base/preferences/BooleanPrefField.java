package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * One boolean key of a preference file, with its default value.
 */
public final class BooleanPrefField {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final boolean defaultValue;

    BooleanPrefField(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the field's default when the key is not set.
     */
    public boolean get() {
        return getOr(defaultValue);
    }

    /**
     * The stored value, or the given value when the key is not set.
     */
    public boolean getOr(boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Stores the value at once (asynchronously).
     */
    public void put(boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
