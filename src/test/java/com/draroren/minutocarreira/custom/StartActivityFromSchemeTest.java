package com.draroren.minutocarreira.custom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.ShopDetailsActivity;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep link: a minutocarreira: address opens StartActivityFromScheme, which hands its target to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityFromSchemeTest extends WithBackend {

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void aLinkOpensItsTargetInMainActivity() throws Exception {
        AppDriver.signIn("bruno@example.com", "senha456");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("minutocarreira://open?action=content_details&parameters=3"));
        // The manifest must route the scheme to StartActivityFromScheme; with no matching filter,
        // resolveActivity returns null and this line throws.
        assertEquals(StartActivityFromScheme.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        // The activity only forwards the link; following MainActivity is what opens the details
        // screen.
        Robolectric.buildActivity(StartActivityFromScheme.class, link).setup();
        AppDriver.follow(MainActivity.class);
        Intent details = AppDriver.started(ShopDetailsActivity.class);
        // The link's parameters arrive on the FeaturedItem as the string "3", not as a number.
        assertEquals("3", ((FeaturedItem) details.getParcelableExtra("featuredItem")).getParameters());

        // A link to the library selects the flavor's library section, "Meus conteúdos" (id 3).
        Robolectric.buildActivity(StartActivityFromScheme.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("minutocarreira://open?action=user_contents_list&parameters=0"))).setup();
        MainActivity main = AppDriver.follow(MainActivity.class);
        assertEquals(3, ((BottomNavigationView) main.findViewById(R.id.main_bottom_navigation)).getSelectedItemId());
    }

    /** A link with an unknown action, no action or no number for its parameters opens the main screen with no target. */
    @Test
    public void aLinkWithoutAKnownTargetOpensTheMainScreenAlone() throws Exception {
        AppDriver.signIn("bruno@example.com", "senha456");
        // Three fallbacks: an action the app does not know, no action, and an action with no
        // parameters.
        for (String link : new String[]{"minutocarreira://open?action=lesson_of_the_day&parameters=3",
                "minutocarreira://open?parameters=3", "minutocarreira://open?action=content_details"}) {
            Robolectric.buildActivity(StartActivityFromScheme.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            Intent main = AppDriver.started(MainActivity.class);
            // The link is the failure message, so a failing case names itself.
            assertEquals(link, FEATURED_ACTION_TYPE.NONE, main.getSerializableExtra("targetType"));
        }
    }
}
