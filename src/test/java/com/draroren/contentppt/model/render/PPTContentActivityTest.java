/*
 * Steps through the two slides of PPT content 106 of task 6 with the right arrow. Each slide's
 * decrypted text must appear in the WebView and the counter must follow it. The arrow stays
 * disabled until the main looper has run for the slide time. On the last slide the arrow asks for
 * confirmation, and confirming sends progress 100 to the server.
 */
package com.draroren.contentppt.model.render;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroren.content.base.ContextInfo;
import com.draroren.contentppt.R;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A PPT content: its encrypted slides shown decrypted one by one, each held for its slide time, then finished. */
@RunWith(RobolectricTestRunner.class)
public class PPTContentActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // waitUntil gives up after about 40 s; its answer is not checked here.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void showsTheDecryptedSlidesAndTheLastOneFinishesTheContent() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // Content 106 belongs to task 6, which must be in the library before it is opened.
        AppDriver.addToLibrary(6);

        PPTContentActivity activity = AppDriver.openContent(6, 106, PPTContentActivity.class);

        WebView web = activity.findViewById(R.id.training_wrapper);
        TextView counter = activity.findViewById(R.id.progress);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("O que não pode faltar"));
        // The counter reads the current slide, then the total: "1 de 2".
        assertEquals("1 de 2", counter.getText().toString());

        activity.findViewById(R.id.right).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Contato e experiência"));
        assertEquals("2 de 2", counter.getText().toString());
        // The slide is held for its slide time (5 s) before the next step is allowed.
        assertFalse(activity.findViewById(R.id.right).isEnabled());
        // idleFor advances the paused main looper's clock by 5 s, running the delayed re-enable
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.right).isEnabled());

        // On the last slide the arrow brings up a dialog instead of another slide.
        activity.findViewById(R.id.right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.finish_ppt_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button completes the content; progress then reaches the server
        // asynchronously.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> AppDriver.server.getProgress(user.getToken(), 106) == 100));
    }
}
