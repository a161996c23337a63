package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.initializer.tutorial.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's skip: an anonymous user goes on to the plan screen without signing in. */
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

    /** First start with a line the carrier portal does not know: the tutorial, its terms, then the login screen. */
    static StartActivity toLoginScreen() throws Exception {
        AppDriver.server.setPortalMsisdn(null);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(waitUntil(() -> tutorial(activity) != null && !activity.isFirstAccessSyncing()));
        ViewPager pager = tutorial(activity).getTutorialViewPager();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        activity.findViewById(R.id.send_button).performClick();
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName()) != null));
        return activity;
    }

    /** The tutorial the start screen shows, if it shows it. */
    public static TutorialFragment tutorial(StartActivity activity) {
        return (TutorialFragment) activity.getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
    }
}
