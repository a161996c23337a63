/*
 * Checks phone sign-in with a voucher code instead of an SMS PIN. sendPhone opens the
 * "MSISDNVOUCHER" option, closes the number picker and sends the number. The same PIN field then
 * takes the voucher, and IME_ACTION_DONE submits it. An expired code must show the restore toast,
 * and a valid one must start UserPlanActivity with the line's token from the server.
 */
package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.sendPhone;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draroren.content.base.ContextInfo;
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

/** Sign in by phone with a voucher: a line with voucher access signs in with a valid voucher code, not an expired one. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneFixedFragmentTest extends WithBackend {

    /**
     * Runs once before the class. Clearing the portal's line keeps the app from recognising the
     * phone by itself, so the login options appear.
     */
    @BeforeClass
    public static void noPortalLine() {
        server.setPortalMsisdn(null);
    }

    @Test
    public void aValidVoucherSignsTheLineInAndAnExpiredOneIsRefused() throws Exception {
        StartActivity activity = sendPhone("MSISDNVOUCHER", "21998877665");

        assertTrue(waitUntil(() -> visible(activity, R.id.pin_edit_text)));
        // This option issues no PIN, so the server has none for the line.
        assertNull(server.getIssuedPin("5521998877665"));
        EditText voucher = activity.findViewById(R.id.pin_edit_text);
        voucher.setText("ENCERRADO");
        // The editor's done action submits the code, with no send button pressed.
        voucher.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The refused code is reported with the billing_response_result_restore text.
        assertTrue(waitUntil(() -> activity.getString(R.string.billing_response_result_restore).equals(ShadowToast.getTextOfLatestToast())));

        voucher.setText("BEMVINDO30");
        voucher.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        // The session's token must be the one the server keeps for the line.
        assertEquals(server.getToken("5521998877665"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }
}
