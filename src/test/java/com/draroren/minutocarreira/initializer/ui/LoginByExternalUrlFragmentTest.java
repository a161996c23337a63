/*
 * Drives the web login option under Robolectric. With no portal line set on the test server, the
 * external option loads a login page in a WebView. That page's URL carries a state made of the
 * user token the app holds plus "-android". The test then posts the page's form itself and passes
 * the redirect it gets to the WebView client. The app is expected to take over that redirect, open
 * the user plan screen and hold the server's token for that account.
 */
package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.openLoginOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in through the company's web page: its redirect with a token signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginByExternalUrlFragmentTest extends WithBackend {

    @BeforeClass
    public static void noPortalLine() {
        // Runs once before any test of this class starts, so the setting holds for the whole
        // class.
        server.setPortalMsisdn(null);
    }

    @Test
    public void theRedirectWithATokenSignsIn() throws Exception {
        StartActivity activity = openLoginOption("EXTERNAL");
        assertTrue(waitUntil(() -> activity.findViewById(R.id.webview_login_webview) != null
                && shadowOf((WebView) activity.findViewById(R.id.webview_login_webview)).getLastLoadedUrl() != null));
        WebView webView = activity.findViewById(R.id.webview_login_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        String state = ContextInfo.getInstance().getUserManager().getUser().getToken() + "-android";
        // The loaded URL is passed as the failure message so that a wrong page shows up in the
        // report.
        assertTrue(page, page.contains("/external/login?client=minutocarreira&state=" + state));

        // What the page does when the user signs in there: its form posts, and the answer redirects.
        String redirect = AppDriver.postForm(page.substring(0, page.indexOf('?')), "state=" + state + "&login=bruno@example.com&password=senha456");
        // True means the client handled the redirect itself instead of letting the WebView load
        // it. The sign-in then finishes through posted work, hence the wait below.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertEquals(server.getToken("bruno@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }
}
