/*
 * Drives the sign-up path under Robolectric against the test backend. The server is set to require
 * sign-up for document logins, so a CPF login opens the registration form. A password confirmation
 * that does not match is refused on the spot, with no users/register request sent. The matching
 * confirmation then reaches the user plan screen. Finally, the token the app holds must equal the
 * server's token for both the email and the CPF, so one account answers to either identifier.
 */
package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up: a document login that asks for it, with a CPF the server does not know, ends in the registration form. */
@RunWith(RobolectricTestRunner.class)
public class CompleteRegistrationFragmentTest extends WithBackend {

    @Test
    public void anUnknownCpfSignsUpWithEmailAndPassword() throws Exception {
        AppDriver.server.setSignUpRequired("DOCUMENT", true);
        StartActivity activity = LoginByCpfFragmentTest.toLoginOption("CPF");
        ((EditText) activity.findViewById(R.id.document_edit_text)).setText("11144477735");
        activity.findViewById(R.id.send).performClick();
        // The layout is looked up on every pass because it exists only once the screen has handled
        // the server's answer to the CPF.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.complete_registration_layout) != null
                && activity.findViewById(R.id.complete_registration_layout).getVisibility() == View.VISIBLE));

        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("carlos@example.com");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("novaSenha1");
        EditText confirmation = activity.findViewById(R.id.password_confirm_edit_text);
        confirmation.setText("outraSenha1");
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.type_password_confirm_invalid), String.valueOf(confirmation.getError()));
        // Called with a condition that is already true, as in the other tests, so posted steps get
        // a turn before checking that the refused form sent nothing.
        waitUntil(() -> true);
        assertFalse(requested("users/register"));

        confirmation.setText("novaSenha1");
        activity.findViewById(R.id.send).performClick();
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        String token = ContextInfo.getInstance().getUserManager().getUser().getToken();
        assertEquals(token, AppDriver.server.getToken("carlos@example.com"));
        // Both lookups must give the same token, which shows that registration tied the new email
        // to the CPF that started it.
        assertEquals(token, AppDriver.server.getToken("11144477735"));
    }
}
