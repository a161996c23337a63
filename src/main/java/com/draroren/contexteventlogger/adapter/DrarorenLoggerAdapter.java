package com.draroren.contexteventlogger.adapter;

import android.util.Log;

import org.json.JSONObject;

/**
 * The app's own event log. The app's backend has no events endpoint (the sync sends progress,
 * badges, contents and favorites only), so events are kept in logcat under the tag
 * "DrarorenEvent".
 */
public class DrarorenLoggerAdapter extends LoggerAdapter {

    private static final String TAG = "DrarorenEvent";

    @Override
    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    /**
     * A null JSONObject logs the event without attributes.
     */
    @Override
    public void logEvent(String event, JSONObject jsonObject) {
        Log.i(TAG, jsonObject == null ? event : event + " " + jsonObject);
    }
}
