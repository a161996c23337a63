/*
 * Covers sign-in by e-mail and the password reset on the same screen. toEmailPassword reaches the
 * e-mail option through LoginByCpfFragmentTest.toLoginOption, sends the address, and waits until
 * the password step shows. After that each test types into the same field and presses the same
 * send button. Success shows as a started UserPlanActivity, and the signed-in token must equal the
 * server's token for that address. The third test hands the check of a late reply to
 * LoginFragmentTest.leaveBeforeTheReplyTo.
 */
package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in by e-mail from the login options, and the password reset on the same screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginByEmailFragmentTest extends WithBackend {

    @Test
    public void aWrongPasswordShowsTheServersErrorAndTheRightOneSignsIn() throws Exception {
        StartActivity activity = toEmailPassword("bruno@example.com");
        // The server refuses the password, and the screen shows error_invalid_password as a toast.
        typeAndSend(activity, R.id.password_edit_text, "errada");
        assertTrue(waitUntil(() -> activity.getString(R.string.error_invalid_password).equals(ShadowToast.getTextOfLatestToast())));

        // The same field is retyped on the same screen, with no return to the e-mail step.
        typeAndSend(activity, R.id.password_edit_text, "senha456");
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        // Compares with the token the server holds for the address, so the session must come from
        // that server reply.
        assertEquals(AppDriver.server.getToken("bruno@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    @Test
    public void forgotPasswordHasTheServerIssueANewOneThatSignsIn() throws Exception {
        StartActivity activity = toEmailPassword("ana@example.com");
        // The reset request makes the server issue a new password, and the screen then shows a
        // dialog.
        activity.findViewById(R.id.forgot_password).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The password is read back from the server, just as the user would read it from the
        // e-mail.
        String issued = AppDriver.server.getResetPassword("ana@example.com");
        assertNotNull(issued);

        // The dialog is closed first, so the typing below reaches the password field.
        ShadowDialog.getLatestDialog().dismiss();
        typeAndSend(activity, R.id.password_edit_text, issued);
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertEquals(AppDriver.server.getToken("ana@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    @Test
    public void aReplyThatComesAfterTheScreenIsGoneIsLeftAlone() throws Exception {
        StartActivity activity = toEmailPassword("bruno@example.com");
        typeAndSend(activity, R.id.password_edit_text, "errada");
        // Only the wrong-password request has been sent. The helper takes over the check for the
        // "users/login" reply.
        LoginFragmentTest.leaveBeforeTheReplyTo("users/login");
    }

    /** First start with a line the carrier portal does not know, on to the e-mail option and its password step. */
    private static StartActivity toEmailPassword(String email) throws Exception {
        StartActivity activity = LoginByCpfFragmentTest.toLoginOption("E-mail");
        // The e-mail field exists only once the option's fragment is shown.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.email_edit_text) != null));
        typeAndSend(activity, R.id.email_edit_text, email);
        // The password layout becomes visible only after the server accepts the e-mail step.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.email_password_login_layout).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static void typeAndSend(StartActivity activity, int field, String text) throws InterruptedException {
        waitUntil(() -> true); // the screen sets its send action in a posted step
        ((TextView) activity.findViewById(field)).setText(text);
        // One send button serves both the e-mail step and the password step.
        activity.findViewById(R.id.send).performClick();
    }
}
