package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * One int key of a preference file, with its default value.
 */
public final class IntPrefField {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final int defaultValue;

    IntPrefField(SharedPreferences sharedPreferences, String key, int defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the field's default when the key is not set.
     */
    public int get() {
        // Delegates to getOr, so the field's default is used only when the key is missing from the
        // file.
        return getOr(defaultValue);
    }

    /**
     * The stored value, or the given value when the key is not set.
     */
    public int getOr(int defaultValue) {
        // The default passed here overrides the field's own default for this read only.
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Stores the value at once (asynchronously).
     */
    public void put(int value) {
        // apply() updates the in-memory value at once, so get() sees it; the disk write follows
        // later and its failure is not reported.
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
