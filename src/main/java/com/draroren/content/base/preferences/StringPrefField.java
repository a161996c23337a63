package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * One String key of a preference file, with its default value.
 */
public final class StringPrefField {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final String defaultValue;

    StringPrefField(SharedPreferences sharedPreferences, String key, String defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the field's default when the key is not set.
     */
    public String get() {
        // With a null default, an unset key reads as null.
        return getOr(defaultValue);
    }

    /**
     * The stored value, or the given value when the key is not set.
     */
    public String getOr(String defaultValue) {
        // The default passed here overrides the field's own default for this read only.
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Stores the value at once (asynchronously).
     */
    public void put(String value) {
        // Putting null removes the key, so get() then returns the default; apply() writes to disk
        // later.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
