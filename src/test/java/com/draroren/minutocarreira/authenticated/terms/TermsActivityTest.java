package com.draroren.minutocarreira.authenticated.terms;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Terms changed on the server: the next sync opens TermsActivity over the main screen; accepting syncs. */
@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest extends WithBackend {

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void changedTermsAreShownAfterASyncAndAcceptedWithTheNextSync() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Raising the server's terms version makes the next sync report changed terms.
        AppDriver.server.setTermsOfUseVersion(3);
        ContextInfo.getInstance().getSyncManager().syncAsync();

        // The terms screen is opened by this sync's answer, over the main screen.
        TermsActivity terms = AppDriver.follow(TermsActivity.class);
        // Until the user accepts, the terms count as not accepted.
        assertFalse(ContextInfo.getInstance().getFlavorManager().getAcceptedTermsOfUse());
        assertEquals(terms.getString(R.string.terms_accept_button), ((TextView) terms.findViewById(R.id.send_button)).getText().toString());
        terms.findViewById(R.id.send_button).performClick();
        assertTrue(waitUntil(terms::isFinishing));
        // The accepted version stored locally is the one set on the server above.
        assertEquals(3, new TermsPreferences(terms).lastTermsAcceptVersion().get());
        // The server's answer to the acceptance sync counts the current terms as accepted.
        assertTrue(ContextInfo.getInstance().getFlavorManager().getAcceptedTermsOfUse());
    }
}
