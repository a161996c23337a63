/*
 * Builds the media-style notification for BackgroundEpubService. createNotification asks from()
 * for a base builder with title, icons and tap intent. It then adds five actions in a fixed order:
 * previous paragraph, previous, a play/pause slot, next and next paragraph. Each enabled button is
 * a PendingIntent that starts the service with its own action string, while a disabled one has a
 * grey icon and no intent, so its slot still exists. The play-state code decides both the middle
 * button and whether the notification can be swiped away.
 */
package com.draroren.epublib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.draroren.epublib.service.BackgroundEpubService;
import com.draroren.epublib.ui.ReaderActivity;

public class NotificationEpubHelper {

    /**
     * Play-state codes for createNotification; each one picks the middle button and the ongoing
     * flag.
     */
    public static final int ACTION_NOTIFICATION_SKIPPING = 1;
    public static final int ACTION_NOTIFICATION_PLAY = 2;
    public static final int ACTION_NOTIFICATION_PAUSE = 3;

    /**
     * A null metadata makes from() cancel the notification currently shown and return null, which
     * this method turns into an exception.
     */
    public static Notification createNotification(BackgroundEpubService backgroundEpubService, Context context, MediaMetadataCompat metadata, int action, boolean hasNext, boolean hasPrevious, boolean hasNextParagraph, boolean hasPreviousParagraph) throws Exception {
        NotificationCompat.Builder builder = from(context, metadata, backgroundEpubService);
        if (builder == null) {
            throw new Exception("Error: Epub Notification not created!");
        }

        // The order of these calls sets each button's index, and setShowActionsInCompactView below
        // depends on that order.
        setSkipToPreviousParagraphAction(builder, hasPreviousParagraph, backgroundEpubService);
        setSkipToPreviousAction(builder, hasPrevious, backgroundEpubService);

        // SKIPPING shows an inactive play button and keeps the notification ongoing, PLAY shows
        // pause, and PAUSE shows play and lets the user dismiss the notification. Any other value
        // adds no middle button, so every later index shifts down by one.
        if (action == ACTION_NOTIFICATION_SKIPPING) {
            setPlayDisabledAction(builder, backgroundEpubService);
            builder.setOngoing(true);
        } else if (action == ACTION_NOTIFICATION_PLAY) {
            setPauseAction(builder, backgroundEpubService);
            builder.setOngoing(true);
        } else if (action == ACTION_NOTIFICATION_PAUSE) {
            setPlayAction(builder, backgroundEpubService);
            builder.setOngoing(false);
        }

        setSkipToNextAction(builder, hasNext, backgroundEpubService);
        setSkipToNextParagraphAction(builder, hasNextParagraph, backgroundEpubService);

        // When a middle button exists, indices 1, 2 and 3 are previous, play/pause and next, so
        // the compact view shows those three.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(1, 2, 3)
                .setShowCancelButton(false);

        builder.setStyle(style);
        builder.setShowWhen(false);

        return builder.build();
    }

    /**
     * When there is no metadata to show, cancels NOTIFICATION_ID and returns null. Otherwise it
     * fills the text and icons from the metadata description.
     */
    private static NotificationCompat.Builder from(Context context, MediaMetadataCompat metadata, BackgroundEpubService backgroundEpubService) {

        // The package name serves as the channel id, matching the channel created below on Android
        // O and later.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                context.getPackageName());

        if (metadata != null) {
            final MediaDescriptionCompat description = metadata.getDescription();

            Intent intent = new Intent(context, ReaderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Tapping the notification opens ReaderActivity. FLAG_UPDATE_CURRENT lets a later
            // build update this PendingIntent instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intentCancel = new Intent(backgroundEpubService, BackgroundEpubService.class);
            intent.setAction("draroren.epub.tss.play");
            // Set as the delete intent, so dismissing the notification starts
            // BackgroundEpubService.
            PendingIntent piCancel = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSmallIcon(R.drawable.ic_music_push)
                    .setSubText(description.getDescription())
                    .setContentIntent(pendingIntent)
                    .setColorized(false)
                    .setColor(Color.BLACK)
                    .setDeleteIntent(piCancel)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // The large icon is optional and is set only when the metadata carries a bitmap.
            if (description.getIconBitmap() != null) {
                builder.setLargeIcon(description.getIconBitmap());
            }
        } else {
            NotificationManagerCompat.from(context).cancel(BackgroundEpubService.NOTIFICATION_ID);
            return null;
        }

        // Notifications on Android O and later need a channel, so the channel is ensured and
        // assigned here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, context.getPackageName());
            builder.setChannelId(context.getPackageName());
        }

        return builder;
    }

    /**
     * Creates the channel only when it is missing; an existing channel is left as it is, so
     * changes to these settings do not reach devices that already have it. Low importance with
     * lights, vibration and sound turned off keeps updates silent, and the name and description
     * both reuse the id.
     */
    private static void createNotificationChannel(Context context, String channelId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelId);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * A null PendingIntent makes the button do nothing, while it still holds the middle slot
     * during skipping.
     */
    private static void setPlayDisabledAction(NotificationCompat.Builder builder, BackgroundEpubService backgroundEpubService) {
        NotificationCompat.Action action = new NotificationCompat.Action(
                R.drawable.ic_notification_player_play_disabled,
                backgroundEpubService.getString(R.string.controls_play_description),
                null);
        builder.addAction(action);
    }

    /**
     * All service PendingIntents share request code 1397891 and target the same service, differing
     * only in their action string, which keeps them separate entries.
     */
    private static void setPlayAction(NotificationCompat.Builder builder, BackgroundEpubService backgroundEpubService) {
        Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
        intent.setAction("draroren.epub.tss.play");
        PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action(
                R.drawable.ic_notification_player_play,
                backgroundEpubService.getString(R.string.controls_play_description),
                pi);
        builder.addAction(action);
    }

    /**
     * Same pattern as setPlayAction but with the pause action and icon; it is added while playing.
     */
    private static void setPauseAction(NotificationCompat.Builder builder, BackgroundEpubService backgroundEpubService) {
        Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
        intent.setAction("draroren.epub.tss.pause");
        PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action(
                R.drawable.ic_notification_player_pause,
                backgroundEpubService.getString(R.string.controls_pause_description),
                pi);
        builder.addAction(action);
    }

    /**
     * When hasNext is false, a disabled icon with no intent is added instead of dropping the
     * button, which keeps the index of every later action stable.
     */
    private static void setSkipToNextAction(NotificationCompat.Builder builder, boolean hasNext, BackgroundEpubService backgroundEpubService) {
        if (hasNext) {
            Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
            intent.setAction("draroren.epub.tss.skip.to.next");
            PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_next,
                    backgroundEpubService.getString(R.string.controls_next_description),
                    pi);
            builder.addAction(action);
        } else {
            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_next_disabled,
                    backgroundEpubService.getString(R.string.controls_next_description),
                    null);
            builder.addAction(action);
        }
    }

    /**
     * Same pattern for the last slot. It reuses the next-button description string.
     */
    private static void setSkipToNextParagraphAction(NotificationCompat.Builder builder, boolean hasNextParagraph, BackgroundEpubService backgroundEpubService) {
        if (hasNextParagraph) {
            Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
            intent.setAction("draroren.epub.tss.skip.to.next.paragraph");
            PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_next_paragraph,
                    backgroundEpubService.getString(R.string.controls_next_description),
                    pi);
            builder.addAction(action);
        } else {
            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_next_paragraph_disabled,
                    backgroundEpubService.getString(R.string.controls_next_description),
                    null);
            builder.addAction(action);
        }
    }

    /**
     * Fills the slot at index 1, which the compact view shows. The disabled variant keeps that
     * position.
     */
    private static void setSkipToPreviousAction(NotificationCompat.Builder builder, boolean hasPrevious, BackgroundEpubService backgroundEpubService) {
        if (hasPrevious) {
            Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
            intent.setAction("draroren.epub.tss.skip.to.previous");
            PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_previous,
                    backgroundEpubService.getString(R.string.controls_previous_description),
                    pi);
            builder.addAction(action);
        } else {
            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_previous_disabled,
                    backgroundEpubService.getString(R.string.controls_previous_description),
                    null);
            builder.addAction(action);
        }
    }

    /**
     * Always added first, at index 0, so it never appears in the compact view. It reuses the
     * previous-button description string.
     */
    private static void setSkipToPreviousParagraphAction(NotificationCompat.Builder builder, boolean hasPreviousParagraph, BackgroundEpubService backgroundEpubService) {
        if (hasPreviousParagraph) {
            Intent intent = new Intent(backgroundEpubService, BackgroundEpubService.class);
            intent.setAction("draroren.epub.tss.skip.to.previous.paragraph");
            PendingIntent pi = PendingIntent.getService(backgroundEpubService.getApplicationContext(), 1397891, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_previous_paragraph,
                    backgroundEpubService.getString(R.string.controls_previous_description),
                    pi);
            builder.addAction(action);
        } else {
            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_notification_player_previous_paragraph_disabled,
                    backgroundEpubService.getString(R.string.controls_previous_description),
                    null);
            builder.addAction(action);
        }
    }

}
