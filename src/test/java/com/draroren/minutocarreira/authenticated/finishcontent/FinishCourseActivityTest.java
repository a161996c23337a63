package com.draroren.minutocarreira.authenticated.finishcontent;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.utils.ContentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

/** A finished course: a tap on it opens its finish screen, with the score and the certificate code. */
@RunWith(RobolectricTestRunner.class)
public class FinishCourseActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // The result is ignored. After about 40 s the next test runs anyway.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void aFinishedCourseOpensItsFinishScreenWithScoreAndCertificateCode() throws Exception {
        User user = finishCourse();
        ContentTask course = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(7);
        // 100 only once all three items are done and synced.
        assertEquals(100, course.getProgress());

        // A tap on the finished course opens its finish screen.
        Intent intent = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), null, course, null, null);
        // ContentUtils routes a finished course to its finish screen rather than a player.
        assertEquals(FinishCourseActivity.class.getName(), intent.getComponent().getClassName());
        FinishCourseActivity screen = Robolectric.buildActivity(FinishCourseActivity.class, intent).setup().get();
        assertEquals("Você concluiu Curso: entrevista de emprego", ((TextView) screen.findViewById(R.id.finish_title)).getText().toString());
        // 90 is the score stored by finishCourse.
        assertEquals(GradeLayout.formatGrade(90), ((TextView) screen.findViewById(R.id.finish_grade_value)).getText().toString());
        // The code depends on the signed-in user's token.
        assertEquals(course.getCertificateHash(user.getToken()), ((TextView) screen.findViewById(R.id.certificate_hash)).getText().toString());

        // "Avaliar o app" hands the course to the rating flow, which asks for a rating.
        screen.findViewById(R.id.rate_button).performClick();
        // The dialog shows asynchronously, hence the wait.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(screen.getString(R.string.rate_msg_15_percent), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Signs Ana in with course 7 finished: every item done as its player stores it (the evaluation with a score of 90), then synced. */
    static User finishCourse() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // The course goes into the library before any of its items are marked.
        AppDriver.addToLibrary(7);
        // The attempt is stored before progress, as the player does.
        ContextInfo.getInstance().getContentManager().updateAttempts(109, new ContentAttempts(new Date(), 90, 40, new ArrayList<>()));
        for (int id : new int[]{107, 108, 109}) {
            Content item = ContextInfo.getInstance().getContentManager().getContentById(id);
            ContextInfo.getInstance().getContentManager().updateProgress(id, 100, item.calculateAndGetPoints(new Date()));
        }
        // Syncing sends the progress to the backend before the tests read it.
        await(ContextInfo.getInstance().getSyncManager().sync());
        return user;
    }
}
