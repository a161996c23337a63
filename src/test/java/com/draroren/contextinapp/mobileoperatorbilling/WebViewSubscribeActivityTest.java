/*
 * Takes a signed-in account through a carrier web subscription. SubscribeActivity, opened with the
 * in-app item "mc_carrier_web", takes a phone number and starts WebViewSubscribeActivity for a
 * result. That page is built from the captured intent and loads the server's carrier page with a
 * ticket. The test posts the page's confirmation form itself, hands the redirect to the WebView
 * client and passes the finished page's result back to SubscribeActivity. At the end the app must
 * use the token the server gives that phone, on a subscription plan.
 */
package com.draroren.contextinapp.mobileoperatorbilling;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.dismissPhonePicker;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.initializer.ui.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Subscribing to a carrier plan on the carrier's own page, opened in WebViewSubscribeActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSubscribeActivityTest extends WithBackend {

    @Test
    public void confirmingOnTheCarrierPageSubscribes() throws Exception {
        AppDriver.signIn("bruno@example.com", "senha456");
        InAppItem plan = (InAppItem) ContextInfo.getInstance().getInAppManager().getInApp("mc_carrier_web");
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), SubscribeActivity.class).putExtra("inAppItem", plan);
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // The phone field is written only once it is shown; the phone picker is dismissed first.
        assertTrue(waitUntil(() -> visible(subscribe, R.id.phone_edit_text)));
        dismissPhonePicker(subscribe);
        ((EditText) subscribe.findViewById(R.id.phone_edit_text)).setText("11966667777");
        // Sending starts the carrier page for a result, which waitForStarted picks out below.
        subscribe.findViewById(R.id.send).performClick();

        Intent opened = waitForStarted(subscribe);
        WebViewSubscribeActivity page = Robolectric.buildActivity(WebViewSubscribeActivity.class, opened).setup().get();
        WebView webView = page.findViewById(R.id.webview_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded page carries its ticket in the query, which the form post below sends back.
        assertTrue(url, url.contains("/carrier/external?ticket="));
        // The user confirms on the carrier's page: its form posts its ticket and the answer redirects back.
        String redirect = AppDriver.postForm(url.substring(0, url.indexOf('?')) + "/confirm", url.substring(url.indexOf('?') + 1));
        // A true return means the client handles the redirect itself, and doing so finishes the
        // page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertTrue(page.isFinishing());

        // This fails unless the page is finishing, then delivers its result code and data to
        // SubscribeActivity.
        AppDriver.returnResult(page, subscribe);
        assertTrue(waitUntil(subscribe::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
        // The app told the server about the external subscription through this endpoint.
        assertTrue(requested("inapp/mobileoperator/external"));
        // The page answers with the token of the phone's account, which the app now uses.
        String token = ContextInfo.getInstance().getUserManager().getUser().getToken();
        // The token the server holds for the typed number is now the signed-in user's.
        assertEquals(server.getToken("11966667777"), token);
        assertEquals("subscription", server.getPlanType(token));
    }

    /** Waits until the app starts the carrier page for a result (other screens it started are passed over). */
    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] started = new Intent[1];
        assertTrue(waitUntil(() -> {
            // Each check drains the whole queue of intents started for a result; those for other
            // screens are dropped.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // An intent without a component names no class and is passed over.
                if (next.intent.getComponent() != null
                        && next.intent.getComponent().getClassName().equals(WebViewSubscribeActivity.class.getName())) {
                    started[0] = next.intent;
                }
            }
            return started[0] != null;
        }));
        // Never null here, since the assertion above fails if nothing matched in time.
        return started[0];
    }
}
