package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * One float key of a preference file, with its default value.
 */
public final class FloatPrefField {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final float defaultValue;

    FloatPrefField(SharedPreferences sharedPreferences, String key, float defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the field's default when the key is not set.
     */
    public float get() {
        // Delegates to getOr, so the field's default is used only when the key is missing from the
        // file.
        return getOr(defaultValue);
    }

    /**
     * The stored value, or the given value when the key is not set.
     */
    public float getOr(float defaultValue) {
        // The default passed here overrides the field's own default for this read only.
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Stores the value at once (asynchronously).
     */
    public void put(float value) {
        // apply() updates the in-memory value at once, so get() sees it; the disk write follows
        // later and its failure is not reported.
        sharedPreferences.edit().putFloat(key, value).apply();
    }
}
