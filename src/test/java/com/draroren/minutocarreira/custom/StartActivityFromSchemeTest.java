package com.draroren.minutocarreira.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.ShopDetailsActivity;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep link: a minutocarreira: address opens StartActivityFromScheme, which hands its target to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityFromSchemeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppDriver.stopBackend();
    }

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void aLinkOpensItsTargetInMainActivity() throws Exception {
        AppDriver.signIn("bruno@example.com", "senha456");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("minutocarreira://open?action=content_details&parameters=3"));
        assertEquals(StartActivityFromScheme.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        Robolectric.buildActivity(StartActivityFromScheme.class, link).setup();
        AppDriver.follow(MainActivity.class);
        Intent details = AppDriver.startedIntent(ShopDetailsActivity.class);
        assertNotNull(details);
        assertEquals("3", ((FeaturedItem) details.getParcelableExtra("featuredItem")).getParameters());
    }
}
