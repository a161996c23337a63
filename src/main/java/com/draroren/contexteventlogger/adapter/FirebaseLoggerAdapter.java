package com.draroren.contexteventlogger.adapter;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Adapter for Firebase Analytics. That SDK is not part of this build, so this is a plain stand-in:
 * each event is written to logcat under the tag "FirebaseAnalytics" instead of being sent.
 */
public class FirebaseLoggerAdapter extends LoggerAdapter {

    private static final String TAG = "FirebaseAnalytics";

    private final Context context;

    public FirebaseLoggerAdapter(Context context) {
        this.context = context;
    }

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
