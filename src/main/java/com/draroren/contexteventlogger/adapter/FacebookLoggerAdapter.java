package com.draroren.contexteventlogger.adapter;

import android.content.Context;

/**
 * Adapter for Facebook app events. That SDK is not part of this build, so this is a plain stand-in:
 * each event is written to logcat under the tag "FacebookEvents" instead of being sent.
 */
public class FacebookLoggerAdapter extends DrarorenLoggerAdapter {

    public FacebookLoggerAdapter(Context context) {
        // The context is not used; only the tag differs from the parent class.
        super("FacebookEvents");
    }
}
