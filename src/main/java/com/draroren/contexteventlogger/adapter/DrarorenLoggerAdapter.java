package com.draroren.contexteventlogger.adapter;

import android.util.Log;

import org.json.JSONObject;

/**
 * The app's own event log. The app's backend has no events endpoint (the sync sends progress,
 * badges, contents and favorites only), so events are kept in logcat under the tag
 * "DrarorenEvent", or under the tag a logcat stand-in for another tracker gives.
 */
public class DrarorenLoggerAdapter extends LoggerAdapter {

    private final String tag;

    public DrarorenLoggerAdapter() {
        this("DrarorenEvent");
    }

    protected DrarorenLoggerAdapter(String tag) {
        this.tag = tag;
    }

    @Override
    public void logEvent(String event) {
        Log.i(tag, event);
    }

    /**
     * A null JSONObject logs the event without attributes.
     */
    @Override
    public void logEvent(String event, JSONObject jsonObject) {
        // Example: event "open" with {"id":3} logs the line open {"id":3}.
        Log.i(tag, jsonObject == null ? event : event + " " + jsonObject);
    }
}
