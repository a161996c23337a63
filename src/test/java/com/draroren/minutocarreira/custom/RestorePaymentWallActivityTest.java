/*
 * Tests restoring a Play subscription from RestorePaymentWallActivity for a free user. The billing
 * client gets one purchased subscription, the backend is set to accept Play receipts, and the wall
 * is opened with an intent to go on to MainActivity. The test taps the row of the GOOGLE method
 * taken from the authentication modes manager. It then expects the wall to start that intent,
 * finish, show the success toast, call the store subscribe endpoint and leave the user on a
 * subscription plan.
 */
package com.draroren.minutocarreira.custom;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.flavor.AuthenticationModesManager;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Restoring a Google Play subscription from the payment wall of a free user, then going on where the wall was. */
@RunWith(RobolectricTestRunner.class)
public class RestorePaymentWallActivityTest extends WithBackend {

    @AfterClass
    public static void noTestPurchases() {
        // Called with no arguments, it leaves the billing client without purchases for the classes
        // that run after this one.
        BillingClient.setTestPurchases();
    }

    @Test
    public void aRestoredPlayPurchaseOpensWhatTheWallStopped() throws Exception {
        User user = AppDriver.signIn("bruno@example.com", "senha456");
        // One purchased subscription, so the restore has exactly one receipt to send to the
        // backend.
        BillingClient.setTestPurchases(new Purchase("mc_monthly", "play-token-2", "GPA.0003", Purchase.PurchaseState.PURCHASED, true));
        // The backend is set to accept Play receipts, so the subscribe request is answered as a
        // success.
        server.acceptPlayReceipts(true);
        // The wall InAppModel opens when the flavor sells nothing on Google Play, with the screen to go on to.
        Intent next = new Intent(ContextInfo.getInstance().getContext(), MainActivity.class);
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), RestorePaymentWallActivity.class)
                .putExtra(RestorePaymentWallActivity.EXTRA_FINISH_INTENT, next);
        RestorePaymentWallActivity activity = Robolectric.buildActivity(RestorePaymentWallActivity.class, intent).setup().get();

        List<AuthenticationMethods> options = ((AuthenticationModesManager) ContextInfo.getInstance().getAuthenticationModesManager()).getAuthenticationMethods();
        // The GOOGLE entry's index in the synced list is taken as its row in the recycler view; if
        // no entry matched, the loop would run past the end and get() would throw.
        int google = 0;
        while (!options.get(google).getAction().equals("GOOGLE")) {
            google++;
        }
        // Copied into a final local so the lambda below can capture it.
        final int row = google;
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is filled asynchronously, so the test waits until it is shown and the row has a
        // bound view holder before clicking.
        assertTrue(waitUntil(() -> list.isShown() && list.findViewHolderForAdapterPosition(row) != null));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.root).performClick();

        assertTrue(waitUntil(() -> AppDriver.startedIntent(MainActivity.class) != null));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.subscription_restore_success), ShadowToast.getTextOfLatestToast());
        // The restore must go through the store subscribe endpoint under this user's token, after
        // which the server records the plan as a subscription.
        assertTrue(requested("inapp/" + user.getToken() + "/store/subscribe"));
        assertEquals("subscription", server.getPlanType(user.getToken()));
    }
}
