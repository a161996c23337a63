/*
 * Drives the evaluation, content 109 of task 7, through EvaluationContentActivity and checks the
 * finish screen each attempt leads to. The attempt method opens the evaluation through the loading
 * screen and answers each question by calling the page's JavaScript interface directly. It then
 * returns the FinishItemActivity intent, whose extras (score, attempt number, progress, follow-up
 * intent) the tests read or build the finish screen from. Server progress and, after a sync, the
 * local content are checked last. signInWithTheCourse must run before attempt, because attempt
 * opens a content of task 7.
 */
package com.draroren.contentevaluation.model.render;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentquiz.R;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contentquiz.model.render.view.QuestionAnswerWebViewViewHolder;
import com.draroren.contentquiz.parser.QuizParsed;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.finishcontent.FinishItemActivity;
import com.draroren.minutocarreira.custom.RatePreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course's final evaluation: answered in the quiz page, scored against its minimum, its attempts counted and synced. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationContentActivityTest extends WithBackend {

    /**
     * Set by signInWithTheCourse; its token is how the server is asked for this account's
     * progress.
     */
    private User user;

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // waitUntil gives up after about 40 s and returns false; its result is not asserted here.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    private void signInWithTheCourse(String email, String password) throws Exception {
        user = AppDriver.signIn(email, password);
        // attempt opens content 109 of task 7, so the task has to be in this account's library
        // first.
        AppDriver.addToLibrary(7);
        // The rating prompt was answered before; it is RateManagerTest's.
        new RatePreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);
    }

    @Test
    public void aPassingAttemptCompletesTheEvaluationAndIsSynced() throws Exception {
        signInWithTheCourse("ana@example.com", "segredo123");
        // Two right answers out of two, which gives the score of 100 asserted next.
        Intent finish = attempt(true, true);
        assertEquals(100, finish.getIntExtra("userScore", -1));
        // The first attempt this account makes, so the counter starts at 1.
        assertEquals(1, finish.getIntExtra("currentAttempt", -1));
        // Progress reaches the server asynchronously, hence the wait rather than a direct read.
        assertTrue(waitUntil(() -> AppDriver.server.getProgress(user.getToken(), 109) == 100));

        // The attempt count and score are read only after an explicit sync has finished.
        await(ContextInfo.getInstance().getSyncManager().sync());
        ContentQuiz evaluation = (ContentQuiz) ContextInfo.getInstance().getContentManager().getContentById(109);
        assertEquals(1, evaluation.getAttempts());
        assertEquals(100, evaluation.getScore());
    }

    @Test
    public void aCategoryThatGivesNoNumberOfQuestionsGivesAllOfThem() {
        // The category has no field for a number of questions and both levels have random off.
        String quiz = "{\"random\": false, \"categories\": [{\"random\": false, \"questions\": [{\"id\": 1}, {\"id\": 2}]}]}";
        // With no count given, both questions come out.
        assertEquals(2, new Gson().fromJson(quiz, QuizParsed.class).getQuestions().length);
    }

    @Test
    public void failedAttemptsEndAtMaxAttempts() throws Exception {
        // Another user: the server keeps what the first test's user did.
        signInWithTheCourse("bruno@example.com", "senha456");
        // Both answers are wrong: progress stays 0, and with attempts left the screen offers
        // try_again.
        Intent finish = attempt(false, false);
        assertEquals(0, finish.getIntExtra("progress", -1));
        FinishItemActivity screen = Robolectric.buildActivity(FinishItemActivity.class, finish).setup().get();
        assertEquals(screen.getString(com.draroren.minutocarreira.R.string.try_again), screen.getActionButtonText());
        // The follow-up intent carries content id 109, so trying again reopens this evaluation.
        assertEquals(109, ((Intent) finish.getParcelableExtra("onFinishIntent"))
                .getIntExtra(LoadingContentActivity.EXTRA_CONTENT_ID, -1));

        attempt(false, false);
        // Second and third failures; only the third's finish intent is kept.
        finish = attempt(false, false);
        // After the third failure the counter reads 3.
        assertEquals(3, finish.getIntExtra("currentAttempt", -1));
        screen = Robolectric.buildActivity(FinishItemActivity.class, finish).setup().get();
        // The third failure used the last attempt: the finish screen no longer offers to try again.
        assertEquals(screen.getString(com.draroren.minutocarreira.R.string.continue_course), screen.getActionButtonText());
        assertEquals(android.view.View.GONE, screen.findViewById(com.draroren.minutocarreira.R.id.retry_layout).getVisibility());
        // Nor does its button: the evaluation is the task's last content, so it only closes the screen.
        assertNull(finish.getParcelableExtra("onFinishIntent"));
        // Using up the attempts without passing leaves the local progress at 0.
        assertEquals(0, ContextInfo.getInstance().getContentManager().getContentById(109).getProgress());
    }

    /** Opens the evaluation as a content tap does, answers its two questions, and returns the finish screen's intent. */
    public static Intent attempt(boolean... rightAnswers) throws Exception {
        // Goes through LoadingContentActivity as a tap does, then builds the evaluation screen it
        // starts.
        EvaluationContentActivity activity = AppDriver.openContent(7, 109, EvaluationContentActivity.class);
        // Option ids per question: index 0 is the right option and index 1 a wrong one. For
        // example, question 2 answered wrong sends option 22.
        int[][] options = {{12, 11}, {21, 22}};
        for (int i = 0; i < rightAnswers.length; i++) {
            // For i = 1 the header must end in "2/2"; waiting on it ensures that question is shown
            // before answering.
            String label = (i + 1) + "/2";
            assertTrue(waitUntil(() -> activity.findViewById(R.id.evaluation_current) != null
                    && ((TextView) activity.findViewById(R.id.evaluation_current)).getText().toString().endsWith(label)));
            QuestionAnswerWebViewViewHolder holder = activity.findViewById(R.id.quiz_wrapper);
            WebView web = holder.findViewById(R.id.webview);
            // Each question runs in the quiz page asset, whose "Android" interface is used below.
            assertEquals("file:///android_asset/WebviewQuiz/index.html", shadowOf(web).getLastLoadedUrl());
            QuestionAnswerWebViewViewHolder.JavaScriptCallback page =
                    (QuestionAnswerWebViewViewHolder.JavaScriptCallback) shadowOf(web).getJavascriptInterface("Android");
            // For i = 0 and a right answer this builds
            // {"isCorrect":true,"idQuestion":1,"idOptions":[{"idOption":12,"idRelation":0}]}.
            String answer = "{\"isCorrect\":" + rightAnswers[i] + ",\"idQuestion\":" + (i + 1)
                    + ",\"idOptions\":[{\"idOption\":" + options[i][rightAnswers[i] ? 0 : 1] + ",\"idRelation\":0}]}";
            // A filled answer is what enables next, which the wait below observes.
            page.interceptStateChange("COMPLETELY_FILLED", answer);
            assertTrue(waitUntil(() -> activity.findViewById(R.id.next).isEnabled()));
            activity.findViewById(R.id.next).performClick();
            // Next does not move on by itself: it asks the page to finalize the answer.
            assertEquals("javascript:window.QuestionAPI.finalize()", shadowOf(web).getLastLoadedUrl());
            // The page's FINALIZED report with the same answer records it and moves on to the next
            // question, or after the last one to the finish screen.
            page.interceptStateChange("FINALIZED", answer);
        }
        // This takes the finish intent off the started queue, so a following attempt finds its
        // own.
        return AppDriver.started(FinishItemActivity.class);
    }
}
