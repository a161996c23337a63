/*
 * Quiz screen reused for polls, with its own action bar title and finish dialog title. Its finish
 * step records the attempt and closes the screen at once.
 */
package com.draroren.contentpoll.model.render;

import android.os.Bundle;

import com.draroren.contentpoll.R;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.render.QuizContentActivity;

public class PollContentActivity extends QuizContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the quiz
        // activity's creation logic runs.
        setContentView(R.layout.activity_quiz_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.content_poll);
    }

    @Override
    public void setEvaluationFinished(ContentAttempts attempt) {
        quizFinished = true;
        score = attempt.getScore();
        currentAttempt = currentAttempt + 1;
        setEvaluationUpdated(attempt);
        shouldChangeProgress = true;
        finish();
    }

    @Override
    public String getDialogFinishTitle() {
        return getString(R.string.dialog_finish_poll);
    }
}
