package com.draroren.content.base.preferences;

import android.content.SharedPreferences;

/**
 * Base class of the typed preference files. A subclass passes the {@link SharedPreferences} it
 * wraps and exposes one accessor per key, built with the field factories below.
 */
public abstract class SharedPreferencesHelper {

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public final SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Removes every key of this preference file.
     */
    public final void clear() {
        // Only the stored keys go; fields built earlier keep working and return their defaults
        // until written again.
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Each factory builds a new field over the same store. The int, long, float and String fields
     * cache no value, so every read goes to sharedPreferences.
     */
    protected BooleanPrefField booleanField(String key, boolean defaultValue) {
        return new BooleanPrefField(sharedPreferences, key, defaultValue);
    }

    protected IntPrefField intField(String key, int defaultValue) {
        return new IntPrefField(sharedPreferences, key, defaultValue);
    }

    protected LongPrefField longField(String key, long defaultValue) {
        return new LongPrefField(sharedPreferences, key, defaultValue);
    }

    protected FloatPrefField floatField(String key, float defaultValue) {
        return new FloatPrefField(sharedPreferences, key, defaultValue);
    }

    protected StringPrefField stringField(String key, String defaultValue) {
        return new StringPrefField(sharedPreferences, key, defaultValue);
    }
}
