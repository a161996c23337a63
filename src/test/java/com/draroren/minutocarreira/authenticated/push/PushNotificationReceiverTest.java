/*
 * Drives the push receiver service directly under Robolectric and checks both of its outputs.
 * First, a refreshed FCM token must end up stored on the backend for the signed-in user. Second, a
 * data message must become a system notification, whose tap intent is then followed through
 * StartActivity into MainActivity. That path must report the push id as read and open
 * ShopDetailsActivity with the target id as its item's parameters. Each test signs in first,
 * because the server looks up both the token and the read flag by the user's token.
 */
package com.draroren.minutocarreira.authenticated.push;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.ShopDetailsActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.google.firebase.messaging.RemoteMessage;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push: a new FCM token reaches the backend; a message becomes a notification that opens its target and is marked read. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest extends WithBackend {

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void aNewTokenIsSentToTheBackend() throws Exception {
        // The user token is kept only to query server state afterwards; the receiver itself is
        // handed just the FCM token.
        String userToken = AppDriver.signIn("ana@example.com", "segredo123").getToken();
        Robolectric.setupService(PushNotificationReceiver.class).onNewToken("fcm-token-1");
        // Polled with waitUntil because the upload is not finished when onNewToken returns; an
        // immediate check could fail.
        assertTrue(waitUntil(() -> "fcm-token-1".equals(AppDriver.server.getPushToken(userToken))));
        assertTrue(AppDriver.requested("users/pushtoken/set"));
    }

    /**
     * The message's data keys are PushMessage constants; TARGET_ID "2" is what must later come
     * back as the featuredItem parameters.
     */
    @Test
    public void aMessageOpensItsTargetThroughStartAndMainAndIsMarkedRead() throws Exception {
        String userToken = AppDriver.signIn("ana@example.com", "segredo123").getToken();
        Robolectric.setupService(PushNotificationReceiver.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData(PushMessage.ID, "98765").addData(PushMessage.TITLE, "Novo curso")
                .addData(PushMessage.MESSAGE, "Veja o curso de Excel").addData(PushMessage.TARGET, "CONTENT_DETAILS")
                .addData(PushMessage.TARGET_ID, "2").build());

        // Robolectric's NotificationManager shadow records posted notifications, so one message
        // must leave exactly one.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Novo curso", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The shadow of the content PendingIntent keeps the intents it wraps; the last entry is
        // taken as the one a tap shows, and the earlier ones form its back stack.
        Intent[] stack = shadowOf(notifications.get(0).contentIntent).getSavedIntents();
        Intent tapped = stack[stack.length - 1];
        assertEquals(StartActivity.class.getName(), tapped.getComponent().getClassName());

        // Launching StartActivity with the tapped intent replays the tap; the read flag and the
        // opened target are checked only after MainActivity has been followed from it.
        Robolectric.buildActivity(StartActivity.class, tapped).setup();
        AppDriver.follow(MainActivity.class);
        assertTrue(waitUntil(() -> AppDriver.server.isPushRead(userToken, "98765")));
        Intent details = AppDriver.startedIntent(ShopDetailsActivity.class);
        assertNotNull(details);
        // The expected "2" is the TARGET_ID sent in the message, carried through both screens.
        assertEquals("2", ((FeaturedItem) details.getParcelableExtra("featuredItem")).getParameters());
    }
}
