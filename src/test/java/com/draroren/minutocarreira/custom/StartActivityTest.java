/*
 * Follows a fresh install's first start against the test backend. StartActivity requests the line
 * number by carrier header enrichment, creates an anonymous user for it, registers the device
 * public key and syncs, then shows the tutorial. When the tutorial is paged to its end, the terms
 * button appears once the first-access sync ends. Accepting records the tutorial as shown and
 * starts another sync. Because the portal knows this line, it then goes on to UserPlanActivity.
 */
package com.draroren.minutocarreira.custom;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.initializer.tutorial.TutorialFragment;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First start: splash, carrier header enrichment, anonymous token, device key, first sync, tutorial and terms acceptance. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends WithBackend {

    @Test
    public void firstStartSyncsAndTheTutorialEndsWithTermsAccepted() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The sync request and the tutorial fragment are both awaited, so the start-up requests
        // checked below have had their chance to be made.
        assertTrue(waitUntil(() -> requested("/sync") && activity.getSupportFragmentManager()
                .findFragmentByTag(TutorialFragment.class.getName()) != null));
        assertTrue(requested("?msisdnRequest=1"));
        assertTrue(requested("users/new?msisdn="));
        assertTrue(requested("publickey/set"));
        assertTrue(ContextInfo.getInstance().getUserManager().isUserLoggedIn());

        TutorialFragment tutorial = (TutorialFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TutorialFragment.class.getName());
        ViewPager pager = tutorial.getTutorialViewPager();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The request count is taken before the terms are accepted, so only requests made after
        // this point are searched for the follow-up sync.
        int syncs = AppDriver.server.getRequests().size();
        assertTrue(waitUntil(() -> !activity.isFirstAccessSyncing()));
        // The terms button is in StartActivity's own view hierarchy, so it is looked up on the
        // activity itself.
        assertEquals(activity.getString(R.string.terms_accept_button), ((TextView) activity.findViewById(R.id.send_button)).getText().toString());
        activity.findViewById(R.id.send_button).performClick();
        // The carrier portal knows this line, so its user is found and skips the login options.
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertTrue(new TutorialPreferences(activity).hasShow().get());
        // The new requests are joined into one string and searched for /sync, so any request whose
        // text contains it counts.
        assertTrue(AppDriver.server.getRequests().subList(syncs, AppDriver.server.getRequests().size()).toString().contains("/sync"));
    }
}
