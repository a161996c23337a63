/*
 * Plays the single question of poll content 110 of task 8 through PollContentActivity and checks
 * that the poll is completed and synced. The page's part is played by calling its "Android"
 * JavaScript interface. A COMPLETELY_FILLED report enables next, next loads the finalize script
 * into the page, and a FINALIZED report delivers the answer. The test then waits for progress 100
 * on the server, sees the screen finishing, and after a sync reads one attempt on the local
 * content.
 */
package com.draroren.contentpoll.model.render;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.contentquiz.R;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contentquiz.model.render.view.QuestionAnswerWebViewViewHolder;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.custom.RatePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A poll: its question answered in the quiz page, the poll completed and its answer synced. */
@RunWith(RobolectricTestRunner.class)
public class PollContentActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // waitUntil returns false after about 40 s instead of failing; the result is ignored here.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void anAnsweredPollIsCompletedAndSynced() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // The poll is a content of task 8, so the task goes into the library before it is opened.
        AppDriver.addToLibrary(8);
        // The rating prompt was answered before; it is RateManagerTest's.
        new RatePreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);

        PollContentActivity activity = AppDriver.openContent(8, 110, PollContentActivity.class);
        // The header ends in "1/1" because the poll has a single question.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.evaluation_current) != null
                && ((TextView) activity.findViewById(R.id.evaluation_current)).getText().toString().endsWith("1/1")));
        WebView web = ((QuestionAnswerWebViewViewHolder) activity.findViewById(R.id.quiz_wrapper)).findViewById(R.id.webview);
        assertEquals("file:///android_asset/WebviewQuiz/index.html", shadowOf(web).getLastLoadedUrl());

        // The page reports the chosen option, then the answer as final once "next" asks for it.
        QuestionAnswerWebViewViewHolder.JavaScriptCallback page =
                (QuestionAnswerWebViewViewHolder.JavaScriptCallback) shadowOf(web).getJavascriptInterface("Android");
        // Question 1, option 12, reported as correct.
        String answer = "{\"isCorrect\":true,\"idQuestion\":1,\"idOptions\":[{\"idOption\":12,\"idRelation\":0}]}";
        page.interceptStateChange("COMPLETELY_FILLED", answer);
        // The answer reported as filled enables next; the wait covers the main looper catching up.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.next).isEnabled()));
        activity.findViewById(R.id.next).performClick();
        assertEquals("javascript:window.QuestionAPI.finalize()", shadowOf(web).getLastLoadedUrl());
        page.interceptStateChange("FINALIZED", answer);

        // The answer reaches the server asynchronously, hence the wait for progress 100.
        assertTrue(waitUntil(() -> AppDriver.server.getProgress(user.getToken(), 110) == 100));
        // After its only question the poll screen closes itself.
        assertTrue(activity.isFinishing());
        await(ContextInfo.getInstance().getSyncManager().sync());
        // The attempt count is read only after the sync has brought the local content up to date.
        assertEquals(1, ((ContentQuiz) ContextInfo.getInstance().getContentManager().getContentById(110)).getAttempts());
    }
}
