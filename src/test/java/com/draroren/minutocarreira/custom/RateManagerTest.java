/*
 * Drives the rating prompt from an HTML content. Each test signs in, adds task 5 to the library,
 * opens its content 105 and calls the page's JavaScript interface as the finish button would,
 * which brings up the rate dialog. It then presses one dialog button and checks which activity
 * that answer starts and that the prompt is recorded as shown. Finally it feeds that activity's
 * result back, to confirm the player finishes only then. An after-each hook waits for any running
 * sync, since SyncManager's flag is static and outlives the test.
 */
package com.draroren.minutocarreira.custom;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroren.content.base.ContextInfo;
import com.draroren.contenthtml.render.HTMLContentActivity;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** The rating prompt shown when a content of a task past 15% closes: yes goes to the store page, no to contact us. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // The wait's result is not asserted; this only gives a running sync time to clear before
        // the next test starts.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void aPositiveAnswerOpensTheStorePage() throws Exception {
        HTMLContentActivity player = finishAnHtmlContent();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The store page is started for a result, which is why the player stays open until
        // receiveResult is called below.
        Intent store = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market: scheme with the app's own package name addresses this app's details page in
        // the Play Store.
        assertEquals("market://details?id=" + player.getPackageName(), store.getDataString());
        assertPlayerClosesOnReturn(player, store);
    }

    @Test
    public void aNegativeAnswerOpensContactUs() throws Exception {
        HTMLContentActivity player = finishAnHtmlContent();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent contact = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        // Besides the shown flag checked in answer, a negative answer also sets the stored
        // negative-option flag.
        assertTrue(new RatePreferences(player).isNegativeOption().get());
        assertPlayerClosesOnReturn(player, contact);
    }

    /** Opens the HTML content of a task and presses its finish button: the task reaches 100%. */
    private static HTMLContentActivity finishAnHtmlContent() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        AppDriver.addToLibrary(5);
        HTMLContentActivity player = AppDriver.openContent(5, 105, HTMLContentActivity.class);
        // The page calls into the app through the object the WebView registered under the name
        // Android. The test fetches that object from the shadow and, holding it only as an Object,
        // calls interceptClick by reflection.
        Object page = shadowOf((android.webkit.WebView) player.findViewById(com.draroren.contenthtml.R.id.training_wrapper))
                .getJavascriptInterface("Android");
        Method finishButton = page.getClass().getMethod("interceptClick");
        // This lets the reflective call go through even if the interface class or method is not
        // public.
        finishButton.setAccessible(true);
        finishButton.invoke(page);
        // The dialog appears after the finish has been processed, so the test waits for it to
        // exist and be showing.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return player;
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_msg_15_percent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted before the preference and the started
        // activity are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new RatePreferences(RuntimeEnvironment.getApplication()).hasShow().get());
    }

    /** Back from the opened screen, the player goes on closing. */
    private static void assertPlayerClosesOnReturn(HTMLContentActivity player, Intent opened) {
        // Before the result arrives the player must still be open; it goes on finishing only in
        // response to the returned result.
        assertTrue(!player.isFinishing());
        shadowOf(player).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(player.isFinishing());
    }
}
