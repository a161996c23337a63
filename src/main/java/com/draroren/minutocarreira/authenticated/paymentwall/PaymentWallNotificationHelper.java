/*
 * Builds the ongoing notification the paywall audio service shows while it runs in the foreground.
 * Tapping the notification opens PaymentWallActivity in a new task. The channel id is the package
 * name. On Android O and later the channel is created at low importance each time the notification
 * is built.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;

public class PaymentWallNotificationHelper {

    /**
     * Request code of the tap PendingIntent.
     */
    public static final int NOTIFICATION_ID = 1597891;

    public static Notification createNotification(Context context) {

        NotificationCompat.Builder builder = from(context);
        // Hides the timestamp on the notification.
        builder.setShowWhen( false );

        return builder.build();
    }

    private static NotificationCompat.Builder from(Context context) {

        // The package name serves as both channel id and channel name.
        final String channelId = context.getPackageName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, channelId );

        Intent intent = new Intent( ContextInfo.getInstance().getContext(), PaymentWallActivity.class );
        // NEW_TASK is required because the activity is started from outside an activity context.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with this request code and replaces
        // its extras.
        PendingIntent pintent = PendingIntent.getActivity( context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        builder.setContentTitle( context.getString( R.string.payment_wall_notification_title ) )
                .setSmallIcon( R.drawable.ic_music_push )
                .setContentIntent( pintent )
                .setVisibility( NotificationCompat.VISIBILITY_PUBLIC )
                .setAutoCancel( false )
                .setOngoing( true );

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText( context.getString( R.string.payment_wall_notification_description ) );
        builder.setStyle( style );

        // Channels exist only from API 26. Creating one again with the same id adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel( context, channelId );
            builder.setChannelId(channelId);
        }

        return builder;
    }

    private static void createNotificationChannel(final Context context, final String channelId) {
        // Low importance shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel( channelId, channelId, importance );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        if (notificationManager != null) notificationManager.createNotificationChannel( notificationChannel );
    }

}
