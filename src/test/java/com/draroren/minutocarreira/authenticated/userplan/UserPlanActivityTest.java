/*
 * Drives a first start to the main screen against the test backend. The portal returns a line
 * number, so StartActivity finds the account and signs it in during the first-access sync. The
 * tutorial is then paged to its end, and the flow moves to UserPlanActivity and from there to
 * MainActivity. Each step waits on the one before, because every screen only appears after the
 * asynchronous work of the previous one. The tutorial fragment is found through
 * LoginFragmentTest.tutorial.
 */
package com.draroren.minutocarreira.authenticated.userplan;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginFragmentTest.tutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plan screen after the start flow, then the main screen on its first section. */
@RunWith(RobolectricTestRunner.class)
public class UserPlanActivityTest extends WithBackend {

    @Test
    public void theSubscribersPlanIsShownThenTheMainScreenOpensOnItsFirstSection() throws Exception {
        // The carrier portal knows Ana's line: her account is found and signed in on first start.
        AppDriver.server.setPortalMsisdn("5511987654321");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both conditions are awaited because the tutorial fragment is added asynchronously, and
        // what follows its last page depends on the first-access sync having ended.
        assertTrue(waitUntil(() -> tutorial(start) != null && !start.isFirstAccessSyncing()));
        ViewPager pager = tutorial(start).getTutorialViewPager();
        // Her terms are accepted already, so the last page ends the tutorial by itself.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);

        // AppDriver.follow picks up the activity that the tutorial's end started; the two texts
        // checked below come from the plan the backend answers for this account.
        UserPlanActivity plan = AppDriver.follow(UserPlanActivity.class);
        assertEquals("Seu plano: Plano celular", ((TextView) plan.findViewById(R.id.user_plan_title)).getText().toString());
        assertEquals("Cobrança semanal na conta do celular", ((TextView) plan.findViewById(R.id.user_plan_advantages)).getText().toString());

        // Continue leads on to the main screen, which must open with item id 1 selected, the first
        // menu entry; its section fragment is added after setup, hence the wait on the
        // mainSection_1 tag.
        plan.findViewById(R.id.continue_btn).performClick();
        MainActivity main = AppDriver.follow(MainActivity.class);
        BottomNavigationView navigation = main.findViewById(R.id.main_bottom_navigation);
        assertEquals(1, navigation.getSelectedItemId());
        assertEquals("Início", navigation.getMenu().getItem(0).getTitle().toString());
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mainSection_1") != null));
    }
}
