package com.draroren.minutocarreira.authenticated.finishcontent;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.Points;
import com.draroren.contentevaluation.model.render.EvaluationContentActivityTest;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.custom.RatePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The finish screen of a course item: its grade and points, and the way on (here the course's end). */
@RunWith(RobolectricTestRunner.class)
public class FinishItemActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // The check is polled, so a sync that has already ended lets the test finish at once.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void thePassedEvaluationShowsItsGradeAndPointsAndGoesOnToTheCourseEnd() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        AppDriver.addToLibrary(7);
        // Records the rating prompt as already shown, so the test runs as for a user who has seen
        // it.
        new RatePreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);
        // The course's reading and audio were done before, as their players store them.
        for (int id : new int[]{107, 108}) {
            // Both earlier items must be complete so the evaluation is the course's last
            // unfinished item; only then does "next" lead to the course end.
            Content item = ContextInfo.getInstance().getContentManager().getContentById(id);
            // Progress 100 with the points the content computes for now, as a finished player
            // would write them.
            ContextInfo.getInstance().getContentManager().updateProgress(id, 100, item.calculateAndGetPoints(new Date()));
        }

        // The final evaluation, both answers right.
        Intent finish = EvaluationContentActivityTest.attempt(true, true);
        // setup() runs create, start and resume, so the views hold the result before the asserts
        // read them.
        FinishItemActivity screen = Robolectric.buildActivity(FinishItemActivity.class, finish).setup().get();
        assertEquals("Você concluiu Avaliação final", ((TextView) screen.findViewById(R.id.finish_title)).getText().toString());
        // Compared through the screen's own formatter, so the test does not depend on how a grade
        // of 100 is written.
        assertEquals(GradeLayout.formatGrade(100), ((TextView) screen.findViewById(R.id.finish_grade_value)).getText().toString());
        // Points are read back from the extras the screen received; a first entry above zero shows
        // the pass was scored.
        Points[] points = FinishItemActivity.getParcelableArray(screen.getIntent().getExtras(), "pointsList", Points[].class);
        assertTrue(points.length > 0 && points[0].getPoints() > 0);

        // The last item finished the course: "next" opens the course's finish screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_layout).getVisibility());
        screen.findViewById(R.id.next_layout).performClick();
        FinishCourseActivity course = AppDriver.follow(FinishCourseActivity.class);
        // The course screen must be for course 7, the one added to the library.
        assertEquals(7, course.getContentId());
        // The item screen closes itself when it hands over to the course end.
        assertTrue(screen.isFinishing());
    }
}
