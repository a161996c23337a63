package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trial offer of the login screen: a free trial only for a Play account without purchase history. */
@RunWith(RobolectricTestRunner.class)
public class LoginTrialFragmentTest extends WithBackend {

    @BeforeClass
    public static void noPortalLine() {
        server.setPortalMsisdn(null);
    }

    @After
    public void noPurchases() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void anAccountWithoutPurchaseHistoryIsOfferedTheTrial() throws Exception {
        assertEquals("Experimente grátis por 7 dias", openTrialOffer());
    }

    @Test
    public void anAccountThatBoughtBeforeIsOfferedTheSubscriptionOnly() throws Exception {
        BillingClient.setTestPurchases(new Purchase("mc_monthly", "play-token-old", "GPA.0002", Purchase.PurchaseState.PURCHASED, true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_trial_disabled_title), openTrialOffer());
    }

    /** A first start with the tutorial seen: the login screen's trial button opens the offer; its title. */
    private static String openTrialOffer() throws Exception {
        new TutorialPreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(waitUntil(() -> !activity.isFirstAccessSyncing() && visible(activity, R.id.trial_btn)
                && activity.findViewById(R.id.trial_btn).hasOnClickListeners()));
        activity.findViewById(R.id.trial_btn).performClick();
        assertTrue(waitUntil(() -> visible(activity, R.id.title_text_view)));
        return ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString();
    }
}
