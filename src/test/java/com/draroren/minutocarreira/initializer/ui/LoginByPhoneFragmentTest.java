/*
 * Checks sign-in by phone with an SMS PIN and holds helpers that the other login tests reuse.
 * openLoginOption starts StartActivity with the tutorial marked seen and stores its controller in
 * LoginFragmentTest.start. It opens the login options and taps the row whose action matches, or
 * else the row after the root methods, where the non-root method is then picked by its name.
 * sendPhone adds the phone step: it closes the number picker the screen starts, types the number
 * and presses send. dismissPhonePicker must consume that picker, or later reads of started
 * activities would find it.
 */
package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.google.android.gms.auth.api.credentials.Credential;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.flavor.AuthenticationModesManager;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsSubFragment;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Sign in by phone: the carrier stand-in sends a PIN by "SMS", and typing it signs the line's user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneFragmentTest extends WithBackend {

    /**
     * Runs once before the class, so the phone's line is unknown to the portal and the options
     * screen appears.
     */
    @BeforeClass
    public static void noPortalLine() {
        server.setPortalMsisdn(null);
    }

    @Test
    public void thePinSentToThePhoneSignsItsUserIn() throws Exception {
        StartActivity activity = sendPhone("MSISDN", "11987654321");

        // The server records the PIN it issues for the line. The wait also lasts until the PIN
        // field is shown.
        assertTrue(waitUntil(() -> server.getIssuedPin("5511987654321") != null && visible(activity, R.id.pin_edit_text)));
        EditText pin = activity.findViewById(R.id.pin_edit_text);
        pin.setText(server.getIssuedPin("5511987654321"));
        // Submits with the editor's done action, as the keyboard would.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        // The PIN sign-in must go through the restore request of the mobile operator endpoint.
        assertTrue(requested("mobileoperator/restore"));
        // The token must be the one of the account the server ties to this line.
        assertEquals(server.getToken("ana@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    @Test
    public void aShortNumberFromThePhonePickerIsTakenWhole() throws Exception {
        // Uses openLoginOption rather than sendPhone, so the picker is still unanswered and can
        // get a number back.
        StartActivity activity = openLoginOption("MSISDN");
        assertTrue(waitUntil(() -> visible(activity, R.id.phone_edit_text)));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the picker's result with a credential whose id is a nine-digit number.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("987654321").build()));
        // Non-digits are stripped, so any input mask does not matter, and all nine digits must be
        // present.
        assertEquals("987654321", ((EditText) activity.findViewById(R.id.phone_edit_text)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void aReplyThatComesAfterTheScreenIsGoneIsLeftAlone() throws Exception {
        sendPhone("MSISDN", "11900001111");
        // After a number has been sent, the helper takes over the check for the
        // "mobileoperator/check" reply.
        LoginFragmentTest.leaveBeforeTheReplyTo("mobileoperator/check");
    }

    /** The login option of the given action; the user closes the phone picker, types the number and sends it. */
    public static StartActivity sendPhone(String action, String number) throws Exception {
        StartActivity activity = openLoginOption(action);
        assertTrue(waitUntil(() -> visible(activity, R.id.phone_edit_text)));
        // The phone screen starts the picker when it shows. It is answered here, before typing, so
        // its result cannot overwrite the typed number.
        dismissPhonePicker(activity);
        ((EditText) activity.findViewById(R.id.phone_edit_text)).setText(number);
        activity.findViewById(R.id.send).performClick();
        return activity;
    }

    /** The phone number picker of Play services that the phone screen opens: the user closes it. */
    public static void dismissPhonePicker(StartActivity activity) {
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once if the next started activity is not the picker, rather than dismissing the
        // wrong intent.
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", picker.getAction());
        // A cancelled result with no data leaves the phone field empty for typing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
    }

    /**
     * A first start whose line the portal does not know, with the tutorial already seen: the login screen,
     * its options, then the option of the given action (a non-root one through the "more" row).
     */
    public static StartActivity openLoginOption(String action) throws Exception {
        // With the tutorial seen, the first start goes to the login screen.
        new TutorialPreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);
        // LoginFragmentTest.start is static, so each call replaces the controller that an earlier
        // call stored.
        LoginFragmentTest.start = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = LoginFragmentTest.start.get();
        // The first-access sync must end before the login layout can be tapped.
        assertTrue(waitUntil(() -> !activity.isFirstAccessSyncing() && visible(activity, R.id.log_in_layout)));
        activity.findViewById(R.id.log_in_layout).performClick();
        List<AuthenticationMethods> root = ((AuthenticationModesManager) ContextInfo.getInstance().getAuthenticationModesManager()).getAuthenticationMethods();
        // Defaults to root.size(), the row after the last root method, used when no root method
        // has this action. When more than one root method matches, the last match wins.
        int position = root.size();
        for (int i = 0; i < root.size(); i++) {
            if (root.get(i).getAction().equals(action)) {
                position = i;
            }
        }
        // A final copy of the row for the lambdas below.
        final int row = position;
        // The row's view exists only after the recycler has bound that position.
        assertTrue(waitUntil(() -> visible(activity, R.id.recycler_view) && item(activity, row) != null));
        item(activity, row).findViewById(R.id.root).performClick();
        // The default row leads to the sub-list, where the wanted method is found by its display
        // name.
        if (row == root.size()) {
            String name = null;
            for (AuthenticationMethods method : ((AuthenticationModesManager) ContextInfo.getInstance().getAuthenticationModesManager()).getNonRootAuthenticationMethods()) {
                if (method.getAction().equals(action)) {
                    name = method.getName();
                }
            }
            final String label = name;
            // Waits for the sub-fragment, found by its class name as tag, and for a visible row
            // with the label.
            assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(
                    AuthenticationMethodsSubFragment.class.getName()) != null && visible(activity, R.id.recycler_view) && labelled(activity, label) != null));
            labelled(activity, label).performClick();
        }
        return activity;
    }

    private static View item(StartActivity activity, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        // Null when the recycler has not bound that position yet, so the waits can poll.
        return holder == null ? null : holder.itemView;
    }

    private static View labelled(StartActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.recycler_view).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view matched by findViewsWithText, and null when none matches.
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean visible(StartActivity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false when the view or any of its ancestors is not visible, so a view that
        // exists in a hidden layout does not count.
        return view != null && view.isShown();
    }
}
