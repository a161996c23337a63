/*
 * Checks the settings section of MainActivity for two kinds of account and two actions. A carrier
 * subscriber sees decrypted account fields, the plan and the payment type, and can open the help,
 * FAQ, terms and privacy pages in WebViewActivity. For that subscriber, logout clears the session,
 * the sync time and the sections. A voucher account instead sees an expiry date thirty days ahead
 * and has no payment or unsubscribe row. Unsubscribing cancels the plan on the server and makes
 * the local user freemium. openSettings and text are the helpers the tests share for reaching the
 * section and reading a field.
 */
package com.draroren.minutocarreira.authenticated.settings;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroren.content.base.ContextInfo;
import com.draroren.contentsync.SyncManager;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Settings: the decrypted account data and the plan, the help/FAQ/terms/privacy pages, logout, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends WithBackend {

    /** The id of the catalog's SETTINGS section, which is its bottom navigation item. */
    private static final int SETTINGS_SECTION = 6;

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void subscriberSeesAccountAndPlanOpensPagesAndLogsOut() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = openSettings();

        // Each field is compared with the plain text shown, after the app has decrypted it.
        assertEquals("ana@example.com", text(main, R.id.settings_textview_account_email));
        assertEquals("(11) 98765-4321", text(main, R.id.settings_textview_account_phone));
        assertEquals("390.533.447-05", text(main, R.id.settings_textview_account_document));
        assertEquals("Plano celular", text(main, R.id.settings_textview_account_status));
        assertEquals("Operadora Exemplo", text(main, R.id.settings_textview_payment_type));
        // Shown for this carrier plan; the voucher test expects it GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_textview_unsubscribe).getVisibility());

        // Parallel arrays: links[i] must open pages[i]. Only help's URL has no ?app=android
        // suffix.
        int[] links = {R.id.settings_textview_help, R.id.settings_textview_faq,
                R.id.settings_textview_use_terms, R.id.settings_textview_privacy};
        String[] pages = {"/pages/help.html", "/pages/faq.html?app=android",
                "/pages/terms.html?app=android", "/pages/privacy.html?app=android"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // Each click starts a new WebViewActivity, while main stays in place for the next
            // link.
            WebViewActivity page = AppDriver.follow(WebViewActivity.class);
            String loaded = shadowOf((WebView) page.findViewById(R.id.webview_webview)).getLastLoadedUrl();
            // The URL must start with the server's root and end with the page path; on failure the
            // message shows the URL that was loaded.
            assertTrue(loaded, loaded.startsWith(AppDriver.server.getRootUrl()) && loaded.endsWith(pages[i]));
        }

        main.findViewById(R.id.settings_textview_logout).performClick();
        // Idling shows the logout confirmation before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout leads back to StartActivity.
        assertTrue(waitUntil(() -> AppDriver.startedIntent(StartActivity.class) != null));
        assertTrue(waitUntil(() -> !ContextInfo.getInstance().getUserManager().isUserLoggedIn()));
        // The last sync time is reset to 0, so a later sign-in syncs from scratch.
        assertEquals(0, ((SyncManager) ContextInfo.getInstance().getSyncManager()).getLastUpdate());
        assertTrue(ContextInfo.getInstance().getSectionManager().getRootSections().isEmpty());
    }

    @Test
    public void voucherPlanShowsItsExpiry() throws Exception {
        // Signs in with the token the server holds for that key, not with an email and password.
        AppDriver.signInWithToken(AppDriver.server.getToken("5521998877665"));
        MainActivity main = openSettings();

        assertEquals("Voucher", text(main, R.id.settings_textview_account_status));
        assertEquals(main.getString(R.string.settings_subscription_valid_until), text(main, R.id.settings_textview_renew_title));
        // 30 days in milliseconds is 30 × 24 × 3600 × 1000 = 2,592,000,000, which is beyond int
        // range, hence the 30L. The date is formatted dd/MM/yyyy, as the screen shows it.
        String in30Days = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        assertEquals(in30Days, text(main, R.id.renew_date));
        // GONE, not merely invisible: a voucher has no payment-type container at all.
        assertEquals(View.GONE, main.findViewById(R.id.settings_linearlayout_payment_type_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.settings_textview_unsubscribe).getVisibility());
    }

    @Test
    public void unsubscribingCancelsTheCarrierPlan() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // TARGET_SECTION_ACTION "SETTINGS" opens MainActivity straight on settings, without using
        // bottom navigation.
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), MainActivity.class)
                .putExtra(MainActivity.TARGET_SECTION_ACTION, "SETTINGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polled for both presence and visibility, because the row is shown only once the plan is
        // known.
        assertTrue(waitUntil(() -> main.findViewById(R.id.settings_textview_unsubscribe) != null
                && main.findViewById(R.id.settings_textview_unsubscribe).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.settings_textview_unsubscribe).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String done = main.getString(R.string.settings_unsubscribe_message_success);
        // The success toast comes after the server's answer, so it is polled.
        assertTrue(waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        // The cancel path carries the user's token.
        assertTrue(AppDriver.requested("inapp/" + user.getToken() + "/subscription/cancel"));
        // Checked on both sides: the server's plan for this user, then the local user's access
        // plan.
        assertEquals("freemium", AppDriver.server.getPlanType(user.getToken()));
        assertEquals(ACCESS_TYPE.FREEMIUM, ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType());
    }

    /**
     * Selects SETTINGS_SECTION in the bottom navigation, then idles the main looper so the
     * section's views are in place before any field is read.
     */
    private static MainActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_navigation)).setSelectedItemId(SETTINGS_SECTION);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Casts the view with that id to TextView and returns its text as a String; the id must exist
     * in the activity's current tree.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
