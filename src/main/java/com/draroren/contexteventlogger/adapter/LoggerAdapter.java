package com.draroren.contexteventlogger.adapter;

import com.draroren.content.base.BuildConfig;

import org.json.JSONObject;

/**
 * Hands analytics events to one tracker.
 */
public abstract class LoggerAdapter {

    /**
     * Implementations may throw; MultipleLoggerAdapter catches the exception for each adapter.
     */
    public abstract void logEvent(String event);

    /**
     * Event with its attributes; how a null JSONObject is treated is up to the tracker.
     */
    public abstract void logEvent(String event, JSONObject jsonObject);

    /**
     * True in debug builds, where adapters also write what they handled to logcat.
     */
    public boolean isDebugMode() {
        // This is the BuildConfig of the content base module, so it follows that module's build
        // type.
        return BuildConfig.DEBUG;
    }
}
