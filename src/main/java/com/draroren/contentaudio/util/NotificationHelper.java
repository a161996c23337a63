/*
 * Builds the media-style notification for the background audio service from the media session's
 * current metadata. createNotification gets a base builder from from(), which fills in the title,
 * text, icons and intents, or returns null when there is no metadata. It then adds actions in a
 * fixed order: rewind, previous, a middle slot chosen by the action status, next and fast forward.
 * Previous and next always take a slot: with no episode in that direction they show a disabled
 * icon with no intent. The compact view picks actions by position, so this order must be kept.
 */
package com.draroren.contentaudio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.draroren.contentaudio.R;
import com.draroren.contentaudio.service.BackgroundAudioService;

public class NotificationHelper {

    /**
     * Values for actionStatus. Any other value adds no middle action, so the later actions move
     * down one position and no ongoing flag is set.
     */
    public static final int ACTION_NOTIFICATION_SKIPPING = 1;
    public static final int ACTION_NOTIFICATION_PLAY = 2;
    public static final int ACTION_NOTIFICATION_PAUSE = 3;

    /**
     * Throws when the session has no metadata, because from() then returns null. The ongoing flag
     * is true while skipping or playing and false when paused, so the user can only swipe the
     * notification away while playback is paused.
     */
    public static Notification createNotification(BackgroundAudioService backgroundAudioService, Context context, MediaSessionCompat mMediaSession, int actionStatus, boolean hasNextEpisode, boolean hasPreviousEpisode) throws Exception {
        NotificationCompat.Builder builder = NotificationHelper.from(context, mMediaSession.getController());
        if (builder == null) {
            throw new Exception("Error: Audio Notification not created!");
        }
        NotificationHelper.setRewindAction(builder, backgroundAudioService);
        NotificationHelper.setSkipToPreviousAction(builder, hasPreviousEpisode, backgroundAudioService);
        // While skipping, the middle slot shows a disabled play icon with a null intent, so
        // tapping it sends nothing.
        if (actionStatus == ACTION_NOTIFICATION_SKIPPING) {
            NotificationHelper.setPlayDisabledAction(builder, backgroundAudioService);
            builder.setOngoing(true);
        } else if (actionStatus == ACTION_NOTIFICATION_PLAY) {
            NotificationHelper.setPauseAction(builder, backgroundAudioService);
            builder.setOngoing(true);
        } else if (actionStatus == ACTION_NOTIFICATION_PAUSE) {
            NotificationHelper.setPlayAction(builder, backgroundAudioService);
            builder.setOngoing(false);
        }
        NotificationHelper.setSkipToNextAction(builder, hasNextEpisode, backgroundAudioService);
        NotificationHelper.setFastForwardAction(builder, backgroundAudioService);
        // Compact indices 1, 2 and 3 select previous, the middle slot and next, with rewind at
        // index 0. This holds only when actionStatus matched one of the three constants. The
        // cancel button sends ACTION_STOP through MediaButtonReceiver, the same as the delete
        // intent set in from().
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(1, 2, 3)
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP));
        builder.setStyle(style);
        builder.setShowWhen(false);
        return builder.build();
    }

    /**
     * Returns null when the controller has no metadata, after cancelling notification
     * NOTIFICATION_ID, so a stale notification is not left showing.
     */
    private static NotificationCompat.Builder from(Context context, MediaControllerCompat controller) {
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        // The package name serves as the channel id, and also as the channel's name and
        // description.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (mediaMetadata != null) {
            MediaDescriptionCompat mediaDescription = mediaMetadata.getDescription();
            builder.setContentTitle(mediaDescription.getTitle())
                    .setContentText(mediaDescription.getSubtitle())
                    .setSmallIcon(R.drawable.ic_music_push)
                    .setSubText(mediaDescription.getDescription())
                    .setLargeIcon(mediaDescription.getIconBitmap())
                    .setContentIntent(controller.getSessionActivity())
                    .setColorized(false)
                    .setColor(Color.BLACK)
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Notification channels exist only from Android O on, so the channel is created and
            // assigned only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context, context.getPackageName());
                builder.setChannelId(context.getPackageName());
            }
            return builder;
        }
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.cancel(BackgroundAudioService.NOTIFICATION_ID);
        return null;
    }

    /**
     * Creates the channel only when none with this id exists, so settings from an earlier call are
     * kept. Low importance, with lights, vibration and sound turned off, keeps repeated playback
     * updates silent.
     */
    private static void createNotificationChannel(Context context, String channelId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = nm.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelId);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            nm.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Added first, at index 0, so it stays outside the compact view.
     */
    private static void setRewindAction(NotificationCompat.Builder builder, BackgroundAudioService backgroundAudioService) {
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_return,
                backgroundAudioService.getString(R.string.exo_controls_rewind_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        backgroundAudioService, PlaybackStateCompat.ACTION_REWIND)));
    }

    /**
     * The null intent makes this action inert; createNotification uses it only while skipping.
     */
    private static void setPlayDisabledAction(NotificationCompat.Builder builder, BackgroundAudioService audioService) {
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_play_disabled,
                audioService.getString(R.string.exo_controls_play_description),
                null));
    }

    /**
     * Sends ACTION_PLAY through MediaButtonReceiver; createNotification uses it when the status is
     * paused.
     */
    private static void setPlayAction(NotificationCompat.Builder builder, BackgroundAudioService audioService) {
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_play,
                audioService.getString(R.string.exo_controls_play_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        audioService, PlaybackStateCompat.ACTION_PLAY)));
    }

    /**
     * Sends ACTION_PAUSE; createNotification uses it while playing, which is also when the
     * notification is marked ongoing.
     */
    private static void setPauseAction(NotificationCompat.Builder builder, BackgroundAudioService audioService) {
        PendingIntent intentPause = MediaButtonReceiver.buildMediaButtonPendingIntent(
                audioService, PlaybackStateCompat.ACTION_PAUSE);

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_pause,
                audioService.getString(R.string.exo_controls_pause_description),
                intentPause));
    }

    /**
     * With no next episode, a disabled icon with a null intent still fills the slot. This keeps
     * the positions, and the compact indices that depend on them, from shifting.
     */
    private static void setSkipToNextAction(NotificationCompat.Builder builder, boolean hasNextEpisode, BackgroundAudioService backgroundAudioService) {
        if (hasNextEpisode) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_next,
                    backgroundAudioService.getString(R.string.exo_controls_next_description),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            backgroundAudioService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_next_disabled,
                    backgroundAudioService.getString(R.string.exo_controls_next_description),
                    null));

        }
    }

    /**
     * Mirrors setSkipToNextAction for the previous direction. It is always added second, at
     * compact index 1.
     */
    private static void setSkipToPreviousAction(NotificationCompat.Builder builder, boolean hasPreviousEpisode, BackgroundAudioService backgroundAudioService) {
        if (hasPreviousEpisode) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_previous,
                    backgroundAudioService.getString(R.string.exo_controls_previous_description),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            backgroundAudioService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_previous_disabled,
                    backgroundAudioService.getString(R.string.exo_controls_previous_description),
                    null));
        }
    }

    /**
     * Added last, after next, so it falls outside the compact view.
     */
    private static void setFastForwardAction(NotificationCompat.Builder builder, BackgroundAudioService backgroundAudioService) {
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_player_jump,
                backgroundAudioService.getString(R.string.exo_controls_fastforward_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        backgroundAudioService, PlaybackStateCompat.ACTION_FAST_FORWARD)));
    }

}
