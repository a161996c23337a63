/*
 * Builds the ongoing notification shown while content downloads. Tapping it opens the app's launch
 * activity. Its cancel action sends ACTION_CANCEL_FOREGROUND_SERVICE to
 * DownloadNotificationService. On Android O and later, it first registers a low-importance channel
 * named after the package.
 */
package com.draroren.content.base.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.R;
import com.draroren.content.base.service.DownloadNotificationService;

public class DownloadNotificationHelper {

  /**
   * Also used as the request code of the tap PendingIntent, so every notification built here
   * shares and refreshes that one intent.
   */
  public static final int DOWNLOAD_NOTIFICATION_ID = 1597897;

  public static Notification createNotification(Context context, String title, String text,
      int progress, Bitmap bitmap) {
    NotificationCompat.Builder notificationBuilder =
        from(context, title, text, progress, bitmap);
    // Hides the timestamp, which would otherwise reset on each progress rebuild.
    notificationBuilder.setShowWhen(false);
    return notificationBuilder.build();
  }

  private static NotificationCompat.Builder from(Context context, String title, String text,
      int progress, Bitmap bitmap) {

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
        context.getPackageName());

    Intent pushIntent = context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName())
        .setPackage(null);

    pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and replaces its
    // intent data instead of creating a new one.
    PendingIntent actionPendingIntent =
        PendingIntent.getActivity(context, DOWNLOAD_NOTIFICATION_ID, pushIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    // The progress bar turns indeterminate at 0 percent. For example, 0 gives max 0 and an
    // indeterminate spinner. 45 gives max 100 with 45 filled. Ongoing plus no auto-cancel keeps
    // the notice from being swiped away or dismissed by a tap.
    mBuilder.setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setLargeIcon(bitmap)
        .setContentIntent(actionPendingIntent)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setProgress(progress == 0 ? 0 : 100, progress, progress == 0)
        .setAutoCancel(false)
        .setOngoing(true);

    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
    bigStyle.bigText(text);
    bigStyle.setBigContentTitle(title);

    mBuilder.setStyle(bigStyle);

    // The cancel button targets the download service rather than an activity, so the download can
    // be stopped without opening the app.
    Intent cancelIntent =
        new Intent(ContextInfo.getInstance().getContext(), DownloadNotificationService.class);
    cancelIntent.setAction("ACTION_CANCEL_FOREGROUND_SERVICE");
    PendingIntent cancelPendingIntent = PendingIntent.getService(context, 0, cancelIntent, 0);

    mBuilder.addAction(R.drawable.parar_download, context.getString(R.string.cancel_download_notification),
        cancelPendingIntent);

    // From Android O, a notification without a valid channel is not shown, so the channel is
    // created before the id is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel(context, context.getPackageName());
      mBuilder.setChannelId(context.getPackageName());
    }

    return mBuilder;
  }

  private static void createNotificationChannel(Context context, String channelId) {

    // The channel's id and visible name are both the package name. Low importance shows the notice
    // without sound.
    NotificationChannel channel =
        new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {
      notificationManager.createNotificationChannel(channel);
    }
  }
}
