package com.draroren.minutocarreira.custom;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Event logging: the app's events reach every logger adapter that LoggerPolicy puts behind the events manager. */
@RunWith(RobolectricTestRunner.class)
public class LoggerPolicyTest extends WithBackend {

    /** The logcat tags of the Draroren, Facebook and AppsFlyer adapters (Firebase joins only where Play services are). */
    private static final String[] ADAPTER_TAGS = {"DrarorenEvent", "FacebookEvents", "AppsFlyer"};

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void appOpenAndSearchReachEveryAdapter() throws Exception {
        // Android creates the manifest's providers as the process starts; Robolectric only on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.draroren.minutocarreira.lifecycle-process").close();
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // APP_OPEN is already logged once setup returns, so no wait is needed here.
        assertTrue(reachedEveryAdapter("APP_OPEN"));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.main_search, 0);
        // The search runs from the real menu action so the app logs it itself.
        SearchActivity search = AppDriver.follow(SearchActivity.class);
        ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_menu).getActionView())
                .setQuery("excel", true);
        // SEARCH is logged only after the query is handled, so this polls.
        assertTrue(waitUntil(() -> reachedEveryAdapter("SEARCH")));
    }

    /**
     * True only when every tag has a log line containing the event name; a substring match, so a
     * longer event name containing it also counts. The first missing tag is printed to help read a
     * failure.
     */
    private static boolean reachedEveryAdapter(String event) {
        for (String tag : ADAPTER_TAGS) {
            boolean found = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                found |= item.msg.contains(event);
            }
            if (!found) {
                System.out.println("NOT IN " + tag + ": " + event);
                return false;
            }
        }
        return true;
    }
}
