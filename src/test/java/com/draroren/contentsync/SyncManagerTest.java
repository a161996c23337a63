package com.draroren.contentsync;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forced logout: a login older than the flavor's logoutDays is logged out by the next sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest extends WithBackend {

    /**
     * Milliseconds in a day: 86,400,000. As a long, (logoutDays + 1) * DAY cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void aLoginOlderThanLogoutDaysIsLoggedOutOnTheNextSync() throws Exception {
        String token = AppDriver.signIn("ana@example.com", "segredo123").getToken();
        SyncManager sync = (SyncManager) ContextInfo.getInstance().getSyncManager();
        int logoutDays = ContextInfo.getInstance().getFlavorManager().getLogoutDays();
        // With 30 days, the login is set 31 days back, which is 2,678,400,000 ms.
        assertEquals(30, logoutDays);
        sync.setLoginDate(System.currentTimeMillis() - (logoutDays + 1) * DAY);
        // Only the requests made after this point are checked below.
        int requests = AppDriver.server.getRequests().size();

        // The app comes back to the front: its first started screen asks for a sync, which logs the user out instead.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> !ContextInfo.getInstance().getUserManager().isUserLoggedIn()));
        assertTrue(waitUntil(() -> AppDriver.startedIntent(StartActivity.class) != null));
        // StartActivity is started with CLEAR_TASK, so it replaces the screens of the logged-in
        // task.
        assertTrue((AppDriver.startedIntent(StartActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The logout also resets the last update time to 0.
        assertEquals(0, sync.getLastUpdate());
        // No sync request was sent with the old token.
        assertFalse(AppDriver.server.getRequests().subList(requests, AppDriver.server.getRequests().size())
                .toString().contains(token + "/sync"));
    }
}
