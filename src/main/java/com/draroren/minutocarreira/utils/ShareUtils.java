package com.draroren.minutocarreira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.draroren.minutocarreira.R;

/**
 * Hands plain text to another app through the system chooser.
 */
public class ShareUtils {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private ShareUtils() {
    }

    /**
     * The title heads the chooser and is also sent as the subject; a missing share target shows the
     * default error instead of crashing.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only apps that take plain text are offered in the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent, title);
        // Outside an activity the chooser needs its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            // Any failure to start, not only a missing target, ends in this toast, so callers
            // never see the exception.
            Toast.makeText(context, R.string.error_default, Toast.LENGTH_SHORT).show();
        }
    }
}
