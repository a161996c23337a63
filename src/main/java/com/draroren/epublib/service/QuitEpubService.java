package com.draroren.epublib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started next to BackgroundEpubService while the book is read aloud. When the user swipes the
 * app away from the recent tasks, the reading service is stopped and its playback notification is
 * removed, so speech does not go on without a reader.
 */
public class QuitEpubService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after the process dies: there is no reader left to serve then.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Intent intent = new Intent(this, BackgroundEpubService.class);
        intent.setAction(BackgroundEpubService.ACTION_STOP_FOREGROUND_SERVICE);
        // The intent names BackgroundEpubService, so stopService stops it; the action plays no
        // part in that.
        stopService(intent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id must match the one the reading service posts with, or its notification stays
            // after the service stops.
            notificationManager.cancel(BackgroundEpubService.NOTIFICATION_ID);
        }

        // With the task gone there is nothing left for this service to do.
        stopSelf();
    }
}
