package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.initializer.tutorial.TutorialFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in by e-mail from the login options, and the password reset on the same screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginByEmailFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppDriver.stopBackend();
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndTheRightOneSignsIn() throws Exception {
        StartActivity activity = toEmailPassword("bruno@example.com");
        typeAndSend(activity, R.id.password_edit_text, "errada");
        assertTrue(waitUntil(() -> activity.getString(R.string.error_invalid_password).equals(ShadowToast.getTextOfLatestToast())));

        typeAndSend(activity, R.id.password_edit_text, "senha456");
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertEquals(AppDriver.server.getToken("bruno@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    @Test
    public void forgotPasswordHasTheServerIssueANewOneThatSignsIn() throws Exception {
        StartActivity activity = toEmailPassword("ana@example.com");
        activity.findViewById(R.id.forgot_password).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        String issued = AppDriver.server.getResetPassword("ana@example.com");
        assertNotNull(issued);

        ShadowDialog.getLatestDialog().dismiss();
        typeAndSend(activity, R.id.password_edit_text, issued);
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertEquals(AppDriver.server.getToken("ana@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    /** First start with a line the carrier portal does not know, on to the e-mail option and its password step. */
    private static StartActivity toEmailPassword(String email) throws Exception {
        AppDriver.server.setPortalMsisdn(null);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(waitUntil(() -> tutorial(activity) != null && !activity.isFirstAccessSyncing()));
        ViewPager pager = tutorial(activity).getTutorialViewPager();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        activity.findViewById(R.id.send_button).performClick();
        assertTrue(waitUntil(() -> activity.findViewById(R.id.log_in_layout) != null));
        activity.findViewById(R.id.log_in_layout).performClick();
        assertTrue(waitUntil(() -> option(activity, "E-mail") != null));
        option(activity, "E-mail").performClick();
        assertTrue(waitUntil(() -> activity.findViewById(R.id.email_edit_text) != null));
        typeAndSend(activity, R.id.email_edit_text, email);
        assertTrue(waitUntil(() -> activity.findViewById(R.id.email_password_login_layout).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static void typeAndSend(StartActivity activity, int field, String text) throws InterruptedException {
        waitUntil(() -> true); // the screen sets its send action in a posted step
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    /** The row of the login options list that shows the given method name. */
    private static View option(StartActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i).findViewById(R.id.root);
            }
        }
        return null;
    }

    private static TutorialFragment tutorial(StartActivity activity) {
        return (TutorialFragment) activity.getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
    }
}
