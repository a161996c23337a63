package com.draroren.contexteventlogger.adapter;

import android.content.Context;

/**
 * Adapter for Firebase Analytics. That SDK is not part of this build, so this is a plain stand-in:
 * each event is written to logcat under the tag "FirebaseAnalytics" instead of being sent.
 */
public class FirebaseLoggerAdapter extends DrarorenLoggerAdapter {

    public FirebaseLoggerAdapter(Context context) {
        // The context is not used; only the tag differs from the parent class.
        super("FirebaseAnalytics");
    }
}
