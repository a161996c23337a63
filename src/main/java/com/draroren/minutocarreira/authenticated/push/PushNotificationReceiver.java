/*
 * Receives Firebase Cloud Messaging events and turns data messages into system notifications.
 * onNewToken stores the new token, marks it as changed and asks PushNotificationRegister to send
 * it. onMessageReceived lets PushPolicy take the message first; otherwise it builds a PushMessage
 * with defaults and hands it to handleNotification. That method picks a custom image layout or a
 * plain big-text style, and both paths end in createNotification, which derives a request code
 * from the push id and attaches a tap intent to StartActivity.
 */
package com.draroren.minutocarreira.authenticated.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.push.prefs.PushDevicePreferences;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.PushPolicy;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.utils.ImageLoader;

import java.util.Random;

public class PushNotificationReceiver extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        ApplicationPolicy.applyPushPolicies(getApplicationContext(), token);

        PushDevicePreferences pushDevicePrefs = new PushDevicePreferences(getApplicationContext());
        // The token is saved and flagged as changed before registration, because
        // createRegistrationId sends a token only while the changed flag is set and clears it once
        // the server accepts it.
        pushDevicePrefs.tokenId().put(token);
        pushDevicePrefs.changed().put(true);
        Log.d("TAG", "Refreshed token");

        new PushNotificationRegister(getApplicationContext()).createRegistrationId();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // A true result from PushPolicy means it has handled the message, and nothing more is
            // done here.
            if (!PushPolicy.onMessageReceived(remoteMessage, getApplicationContext())
                    && remoteMessage.getData() != null) {

                FEATURED_ACTION_TYPE target = FEATURED_ACTION_TYPE.UNKNOWN;
                int targetId = 0;

                if (remoteMessage.getData().get(PushMessage.TARGET) != null) {
                    target = FEATURED_ACTION_TYPE.getEnum(remoteMessage.getData().get(PushMessage.TARGET));
                }

                if (remoteMessage.getData().get(PushMessage.TARGET_ID) != null) {
                    // A non-numeric content_id throws here; the outer catch prints it and no
                    // notification is shown.
                    targetId = Integer.parseInt(remoteMessage.getData().get(PushMessage.TARGET_ID));
                }

                // Messages carrying this key are dropped without a notification, but only after
                // target parsing, so a bad content_id still lands in the catch first.
                if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
                    return;
                }

                // A missing push id becomes "0" so createNotification has a digit to parse, and a
                // missing title falls back to the app name.
                PushMessage message = new PushMessage(
                        remoteMessage.getData().get(PushMessage.ID) == null
                                ? "0"
                                : remoteMessage.getData().get(PushMessage.ID),

                        remoteMessage.getData().get(PushMessage.TITLE) == null
                                ? getString(R.string.app_name)
                                : remoteMessage.getData().get(PushMessage.TITLE),

                        remoteMessage.getData().get(PushMessage.MESSAGE),
                        remoteMessage.getData().get(PushMessage.IMAGE),
                        target,
                        targetId
                );

                handleNotification(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared base for both notification styles: tapping dismisses it, updates do not
     * alert again, and the accent color comes from the flavor manager.
     */
    private NotificationCompat.Builder getBuilder(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setOngoing(false);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel, and the app name serves as both channel
        // id and label. Creating a channel that already exists does not add a second one, so
        // repeating this on every message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence appName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(appName.toString(), appName, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(appName.toString());
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder;
    }

    private void handleNotification(PushMessage message) {
        // The image is fetched synchronously; onMessageReceived runs off the main thread, so the
        // blocking call does not stall the UI.
        Bitmap bitmap = null;

        try {
            // Any failure fetching the image leaves bitmap null, which falls through to the
            // text-only notification.
            if (!TextUtils.isEmpty(message.getImageUrl())) {
                bitmap = ImageLoader.get(getApplicationContext(), message.getImageUrl());
            }
        } catch (Exception ignored) {
        }

        // With an image, the collapsed view shows title and text and the expanded view adds the
        // bitmap, both inside the system decoration; without one, BigTextStyle lets a long message
        // expand.
        if (bitmap != null) {
            try {

                NotificationCompat.Builder builder = getBuilder(message.getTitle(), message.getMessage());

                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                builder.setCustomContentView(remoteViewSmall(message.getTitle(), message.getMessage()));
                builder.setCustomBigContentView(remoteViewBig(message.getTitle(), message.getMessage(), bitmap));
                createNotification(builder, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NotificationCompat.Builder builder = getBuilder(message.getTitle(), message.getMessage());
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getMessage()));

            createNotification(builder, message);
        }
    }

    private RemoteViews remoteViewSmall(String title, String content) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remoteview_notification_small);
        remoteViews.setTextViewText(R.id.remoteview_notification_small_text_title, title);
        remoteViews.setTextViewText(R.id.remoteview_notification_small_text_content, content);
        return remoteViews;
    }

    private RemoteViews remoteViewBig(String title, String content, Bitmap bitmap) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remoteview_notification_big);
        remoteViews.setImageViewBitmap(R.id.remoteview_notification_big_imageview, bitmap);
        remoteViews.setTextViewText(R.id.remoteview_notification_big_text_title, title);
        remoteViews.setTextViewText(R.id.remoteview_notification_big_text_content, content);
        return remoteViews;
    }

    private void createNotification(NotificationCompat.Builder builder, PushMessage message) {
        Random randomGenerator = new Random();
        int id;

        // The request code comes from the digits of the push id, capped at the first five:
        // "ab-1234567" gives "1234567", longer than four, so 12345; "42" gives 42. An id with no
        // digits leaves an empty string, and parseInt then throws.
        if (message.getId().replaceAll("\\D+", "").length() > 4) {
            id = Integer.parseInt(message.getId().replaceAll("\\D+", "").substring(0, 5));
        } else {
            id = Integer.parseInt(message.getId().replaceAll("\\D+", ""));
        }

        Intent intent = getIntentFromAction(message.getId(), message.getTarget(), message.getTargetId());

        // The parent stack declared for StartActivity is placed under the tap intent, so Back from
        // the opened screen follows that parent chain.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(StartActivity.class);
        taskStackBuilder.addNextIntent(intent);

        // Pushes whose ids share the same leading digits share a request code, and
        // FLAG_UPDATE_CURRENT then replaces the extras of the earlier PendingIntent with these.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setContentIntent(pendingIntent);
        builder.setSound(alarmSound);
        // The first value is the delay before vibrating, then on and off durations alternate; on O
        // and later the channel's settings, which have vibration off, take precedence.
        builder.setVibrate(new long[]{
                500, 400, 300, 200, 100
        });

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A random offset is added so each push normally gets its own slot rather than replacing
        // an earlier notification with the same id; the sum may wrap past the int range and is
        // still a valid id.
        manager.notify(randomGenerator.nextInt() + id, builder.build());
    }

    /**
     * Passes the target id, the action type and, under the key targetAction, the push id to
     * StartActivity as extras.
     */
    private Intent getIntentFromAction(String pushId, FEATURED_ACTION_TYPE action, int targetId) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", action);
        intent.putExtra("targetAction", pushId);
        return intent;
    }
}
