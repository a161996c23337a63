/*
 * Shows one-time incentive messages, each guarded by its own flag in the private "UserPreferences"
 * preferences. A message is shown only while its key is absent, and the key is written just before
 * showing, so later calls skip it. Only the key's presence is checked, never its value.
 */
package com.draroren.minutocarreira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.draroren.content.base.utils.AppUtils;
import com.draroren.minutocarreira.R;

public class IncentiveUtils {

    public static void favoriteMessage(Context context, String playerName) {
        SharedPreferences prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // Offline calls neither show the toast nor set the flag, so the message stays pending for
        // a later call made while online.
        if (AppUtils.isNetworkConnected(context) && prefs != null && !prefs.contains("incentiveFavorite")) {
            prefs.edit().putBoolean("incentiveFavorite", true).apply();
            Toast.makeText(context, context.getString(R.string.incentive_message_favorite, playerName), Toast.LENGTH_LONG).show();
            }
    }

    public static void downloadThreadMessage(Context context,String playerName, Runnable onConfirmButtonClickListener) {
        SharedPreferences prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // The callback always runs: directly when offline or when the dialog was already shown,
        // and otherwise from the dialog's confirm button. The first-time path casts the context to
        // Activity.
        if (AppUtils.isNetworkConnected(context)) {
            if (prefs != null && !prefs.contains("incentiveDownloadThred")) {
                prefs.edit().putBoolean("incentiveDownloadThred", true).apply();
                UiUtils.showDialog((Activity) context, R.string.incentive_message_download_thread_title, R.string.incentive_message_download_thread, 0, null, R.string.ok,
                        onConfirmButtonClickListener, 0, null, 0);
            }else{
                onConfirmButtonClickListener.run();
            }
        }else{
            onConfirmButtonClickListener.run();
        }
    }

    public static void downloadCompleteMessage(Context context,String playerName) {
        SharedPreferences prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        if (prefs != null && !prefs.contains("incentiveDownloadComplete")) {
            prefs.edit().putBoolean("incentiveDownloadComplete", true).apply();
            Toast.makeText(context, context.getString(R.string.incentive_message_download_complete, playerName), Toast.LENGTH_LONG).show();
        }
    }

}
