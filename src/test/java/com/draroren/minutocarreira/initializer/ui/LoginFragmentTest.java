package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.initializer.tutorial.TutorialFragment;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The login screen's skip: an anonymous user goes on to the plan screen without signing in; screens that go while a step is pending. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends WithBackend {

    @Test
    public void skipGoesToThePlanScreenWithoutSigningIn() throws Exception {
        StartActivity activity = toLoginScreen();
        activity.findViewById(R.id.free_layout).performClick();

        Intent plan = AppDriver.startedIntent(UserPlanActivity.class);
        assertNotNull(plan);
        Intent main = plan.getParcelableExtra(UserPlanActivity.EXTRA_FINISH_INTENT);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(requested("users/login"));
    }

    @Test
    public void leavingWhileTheAcceptedTermsWindDownEndsNothingLate() throws Exception {
        StartActivity activity = acceptTerms();
        // Accepted; with no user found for the line the tutorial ends two seconds later, after the screen has gone.
        assertTrue(waitUntil(() -> new TutorialPreferences(activity).hasShow().get()));
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aReplyThatComesAfterTheCpfScreenIsGoneIsLeftAlone() throws Exception {
        StartActivity activity = LoginByCpfFragmentTest.toLoginOption("CPF");
        ((EditText) activity.findViewById(R.id.document_edit_text)).setText("11144477735");
        activity.findViewById(R.id.send).performClick();
        // The screen goes before the server refuses the unknown CPF.
        leaveBeforeTheReplyTo("document/restore");
    }

    /** The start screen that toLoginScreen or LoginByPhoneFragmentTest.openLoginOption built last. */
    static ActivityController<StartActivity> start;

    /** The start screen goes (as when its activity is recreated), then the server answers the request to the path. */
    static void leaveBeforeTheReplyTo(String path) throws Exception {
        start.pause().stop().destroy();
        assertTrue(waitUntil(() -> requested(path)));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(start.get().isDestroyed());
    }

    /** First start with a line the carrier portal does not know: the tutorial, its terms, then the login screen. */
    static StartActivity toLoginScreen() throws Exception {
        StartActivity activity = acceptTerms();
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName()) != null));
        return activity;
    }

    /** First start with a line the carrier portal does not know: the tutorial, on to its last page, whose terms are accepted. */
    private static StartActivity acceptTerms() throws Exception {
        AppDriver.server.setPortalMsisdn(null);
        start = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = start.get();
        assertTrue(waitUntil(() -> tutorial(activity) != null && !activity.isFirstAccessSyncing()));
        ViewPager pager = tutorial(activity).getTutorialViewPager();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        activity.findViewById(R.id.send_button).performClick();
        return activity;
    }

    /** The tutorial the start screen shows, if it shows it. */
    public static TutorialFragment tutorial(StartActivity activity) {
        return (TutorialFragment) activity.getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
    }
}
