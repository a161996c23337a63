package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * One long key of a preference file, with its default value.
 */
public final class LongPrefField {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final long defaultValue;

    LongPrefField(SharedPreferences sharedPreferences, String key, long defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the field's default when the key is not set.
     */
    public long get() {
        // Delegates to getOr, so the field's default is used only when the key is missing from the
        // file.
        return getOr(defaultValue);
    }

    /**
     * The stored value, or the given value when the key is not set.
     */
    public long getOr(long defaultValue) {
        // The default passed here overrides the field's own default for this read only.
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Stores the value at once (asynchronously).
     */
    public void put(long value) {
        // apply() updates the in-memory value at once, so get() sees it; the disk write follows
        // later and its failure is not reported.
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
