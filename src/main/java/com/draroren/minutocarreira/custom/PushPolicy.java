package com.draroren.minutocarreira.custom;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class PushPolicy {
    private PushPolicy() {}

    /**
     * Push Notification Received. To add custom action for Push Notification, return true.
     *
     * @param remoteMessage Push data.
     * @param context Current context.
     * @return True when is custom action, otherwise the default action for push notification.
     */
    public static boolean onMessageReceived(RemoteMessage remoteMessage, Context context) {
        // Always false, so every push uses the default handling.
        return false;
    }

    /**
     * The Push Token was updated.
     *
     * @param token The new Token.
     */
    public static void onNewToken(String token, Context context) {
        // Nothing to do
    }
}
