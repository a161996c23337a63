/*
 * Buys the subscription from the payment wall in two steps. The shadow reports Play services as
 * present, and instrumentedPackages lets Robolectric shadow that library class. A free user
 * reaches the wall from the settings screen, and waits until the Play item from sync is shown. A
 * first tap with no test purchases gives an error toast and sends nothing to the backend. A second
 * tap with a purchase, and receipts accepted by the server, closes the wall with RESULT_OK and
 * switches the plan on the server and in the local user. BillingClient's test purchases are
 * static, so they are cleared after the class.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The payment wall: its Google Play item from sync, bought with the unpaid billing stand-in and with a test's purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentWallActivityTest.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class PaymentWallActivityTest extends WithBackend {

    /** A device with Play services (the payment wall buys through Play only there). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Every call answers SUCCESS, whatever the context.
            return ConnectionResult.SUCCESS;
        }
    }

    @AfterClass
    public static void noTestPurchases() {
        // Called with no purchases, so later classes in the same JVM see none.
        BillingClient.setTestPurchases();
    }

    @Test
    public void thePlayItemAnswersUnpaidAndATestPurchaseChangesThePlan() throws Exception {
        // The user's token appears in the subscribe path and keys the server's plan lookup below.
        User user = AppDriver.signIn("bruno@example.com", "senha456");
        PaymentWallActivity wall = openFromSettings();
        // The button exists before the item has loaded, so the test also waits for the progress
        // bar to go away.
        assertTrue(waitUntil(() -> button(wall) != null && !wall.findViewById(R.id.progress_bar).isShown()));
        assertEquals("Assinatura mensal", ((TextView) wall.findViewById(R.id.inapp_item_name)).getText().toString());

        // No test purchase is set yet, so billing answers that nothing was paid.
        button(wall).performClick();
        assertTrue(waitUntil(() -> wall.getString(R.string.inapp_subscription_error).equals(ShadowToast.getTextOfLatestToast())));
        // Without a purchase, no receipt reaches the backend's subscribe endpoint.
        assertFalse(requested("store/subscribe"));
        assertFalse(wall.isFinishing());

        // A purchased "mc_monthly" item is what the next tap finds in billing.
        BillingClient.setTestPurchases(new Purchase("mc_monthly", "play-token-1", "GPA.0001", Purchase.PurchaseState.PURCHASED, false));
        // The server must accept the Play receipt for the wall to report success.
        server.acceptPlayReceipts(true);
        button(wall).performClick();
        assertTrue(waitUntil(wall::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        assertEquals(wall.getString(R.string.subscription_buy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(requested("inapp/" + user.getToken() + "/store/subscribe"));
        // The plan changes both on the server and in the user the app keeps locally.
        assertEquals("subscription", server.getPlanType(user.getToken()));
        assertEquals(ACCESS_TYPE.SUBSCRIPTION, ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType());
    }

    /** A free user's settings offer the subscription: its button opens the payment wall. */
    private static PaymentWallActivity openFromSettings() throws Exception {
        // The extra opens MainActivity straight on its settings section.
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), MainActivity.class)
                .putExtra(MainActivity.TARGET_SECTION_ACTION, "SETTINGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The trial button is clicked only once it exists and is drawn, since the settings section
        // appears after setup.
        assertTrue(waitUntil(() -> drawn(main.findViewById(R.id.trial_btn))));
        main.findViewById(R.id.trial_btn).performClick();
        return AppDriver.follow(PaymentWallActivity.class);
    }

    /** Drawn and touchable as Android decides it: visible, or under an animation (the settings fade in with one kept after). */
    private static boolean drawn(View view) {
        // The walk goes from the view up through its parents and stops at the root, whose parent
        // is not a View. For a null view the loop never runs.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            // One ancestor that is hidden and has no animation hides the whole chain.
            if (((View) v).getVisibility() != View.VISIBLE && ((View) v).getAnimation() == null) {
                return false;
            }
        }
        // Here a null view returns false, so waiting on a button that is not there yet just keeps
        // polling.
        return view != null;
    }

    private static View button(PaymentWallActivity wall) {
        View button = wall.findViewById(R.id.inapp_item_button);
        // A button that is present but hidden counts as null, so "button(wall) != null" also tests
        // that it is shown.
        return button != null && button.isShown() ? button : null;
    }
}
