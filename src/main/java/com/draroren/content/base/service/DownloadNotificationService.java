/*
 * Runs a foreground service that keeps a download notification on screen, driven only by start
 * intents carrying one of three action strings. Start shows the notification and marks the service
 * as started. Stop removes it and ends the service. Cancel first cancels every download through
 * the shared download manager, then stops the same way. The isStarted flag gates these actions so
 * repeated start intents do not rebuild the notification.
 */
package com.draroren.content.base.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.R;
import com.draroren.content.base.download.DownloadNotificationHelper;

public class DownloadNotificationService extends Service {

    // This is the identificator of the download notification
    private static final int NOTIFICATION_ID = 1597897;

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CANCEL_FOREGROUND_SERVICE = "ACTION_CANCEL_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * Set on the first start action; stop and cancel are ignored while it is false.
     */
    private boolean isStarted;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is controlled only through onStartCommand intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Intents with a null or unrecognised action fall through and change nothing.
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        if (!isStarted) {
                            isStarted = true;
                            startForegroundService();
                        }
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        if (isStarted) {
                            stopForegroundService();
                        }
                        break;
                    case ACTION_CANCEL_FOREGROUND_SERVICE:
                        // Downloads are cancelled before the notification is removed, so they stop
                        // even though the service goes away.
                        if (isStarted) {
                            // Cancel the downloads.
                            ContextInfo.getInstance().getDownloadManager().cancelAllDownload();
                            // Close the notification, and stop the service.
                            stopForegroundService();
                        }
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts the service on the foreground, showing the download notification.
     */
    private void startForegroundService() {
        Notification notification = DownloadNotificationHelper.createNotification(
                getApplicationContext(),
                getString(R.string.download_loading),
                getString(R.string.download_loading_description),
                0,
                null);

        // The fixed NOTIFICATION_ID ties this notification to the service so stopForeground(true)
        // can remove it.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * This method will stop the service, and will also remove the notification from the notification bar.
     */
    private void stopForegroundService() {
        // This will remove the notification.
        stopForeground(true);
        // Called after stopForeground, so the notification is already gone when the service ends.
        stopSelf();
    }
}
