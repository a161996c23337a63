/*
 * Plays a bundled audio clip while running as a foreground service. onStartCommand acts on intent
 * actions. The start action, once per instance, posts the PaymentWallNotificationHelper
 * notification and plays the AssetFileDescriptor from PaymentWallPolicy through a MediaPlayer. The
 * stop and cancel actions release the player, remove the notification and stop the service.
 * isStarted keeps a repeated start from creating a second player. The service cannot be bound.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.draroren.minutocarreira.custom.PaymentWallPolicy;

import java.io.IOException;

public class PaymentWallAudioService extends Service {

    /**
     * Id of the foreground notification. It is separate from
     * PaymentWallNotificationHelper.NOTIFICATION_ID, which that class uses as the PendingIntent
     * request code.
     */
    public static final int PAYMENT_WALL_AUDIO_SERVICE_ID = 1297827;

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_CANCEL_FOREGROUND_SERVICE = "ACTION_CANCEL_FOREGROUND_SERVICE";

    private MediaPlayer mediaPlayer;
    private boolean isStarted;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        if (!isStarted) {
                            isStarted = true;
                            startForegroundService();
                        }
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                    case ACTION_CANCEL_FOREGROUND_SERVICE:
                        // Stop or cancel before any start is ignored.
                        if (isStarted) {
                            stopPlayer();
                            stopForegroundService();
                        }
                        break;
                }
            }
        }


        // Service's default result is START_STICKY, so a restart may deliver a null intent, which
        // the checks above skip.
        return super.onStartCommand(intent, flags, startId);
    }


    private void startForegroundService() {
        Notification notification = PaymentWallNotificationHelper.createNotification(getApplicationContext());
        // Promotes the service with its notification before playback begins.
        startForeground(PAYMENT_WALL_AUDIO_SERVICE_ID, notification);

        initAudioPlayer();
    }

    private void stopForegroundService() {

        // true also removes the notification; stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }

    private void initAudioPlayer() {

        final AssetFileDescriptor afd = PaymentWallPolicy.getAssetFileDescriptor(this);

        if (afd != null) {

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // prepare runs synchronously. On an IOException nothing plays, but any player
                // already created is kept, so stopPlayer still releases it.
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }


    private void stopPlayer() {
        if (mediaPlayer != null) {
            // The player is stopped only while it is playing, then always released.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
