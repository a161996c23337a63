/*
 * Checks the GOOGLE login option on a first start where the portal returns no line number, so the
 * login options are shown. The billing client holds no purchase here, so choosing the option must
 * end in the invalid-user toast. No subscribe request may be sent and the plan screen must not be
 * started.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.openLoginOption;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login options: restoring a Google Play subscription, which the unpaid billing stand-in does not have. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationMethodsFragmentTest extends WithBackend {

    @BeforeClass
    public static void noPortalLine() {
        // Set once for the class: a null line number keeps the portal from finding a user, so
        // openLoginOption can reach the options list.
        server.setPortalMsisdn(null);
    }

    @Test
    public void restoringAGooglePlaySubscriptionSaysThereIsNone() throws Exception {
        StartActivity activity = openLoginOption("GOOGLE");
        String none = activity.getString(R.string.inapp_purchase_invalid_user);
        // The toast comes only after the purchase lookup returns, so the test waits for its text
        // instead of checking at once.
        assertTrue(waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(requested("store/subscribe"));
        assertNull(AppDriver.startedIntent(UserPlanActivity.class));
    }
}
