/*
 * Screen that runs an evaluation using the quiz screen's layout and flow. When an attempt
 * finishes, it records the attempt and allows a progress change only if the score rule passes,
 * then closes. On finish it opens the finish screen supplied by the base manager, or the caller's
 * onFinishIntent after a failed quiz.
 */
package com.draroren.contentevaluation.model.render;

import android.content.Intent;
import android.os.Bundle;

import com.draroren.contentevaluation.R;
import com.draroren.contentevaluation.model.ContentEvaluation;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contentquiz.model.render.QuizContentActivity;

public class EvaluationContentActivity extends QuizContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place when the parent's
        // setup runs.
        setContentView(R.layout.activity_quiz_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.content_evaluation);
    }

    @Override
    public void delegateFinishContent(Intent onFinishIntent, boolean isQuizFailure) {
        // A null result means there is no finish screen for this task and content. In that case
        // onFinishIntent is started only when the quiz failed, and otherwise nothing is launched.
        Class<?> finishActivityPath =
                contextInfo.getBaseManager().getContentFinishActivity(contentTask, content);
        if (finishActivityPath != null) {
            Intent intent = new Intent(this, finishActivityPath);
            intent.putExtra("contentTaskId", contentTask.getId());
            intent.putExtra("contentId", content.getId());
            intent.putExtra("pointsList", getUserPoints());
            intent.putExtra("name", content.getName());
            intent.putExtra("type", content.getType());
            intent.putExtra("onFinishIntent", onFinishIntent);
            intent.putExtra("userScore", score);
            // This cast requires the content to be a ContentQuiz; ContentEvaluation satisfies
            // that.
            intent.putExtra("maxAttempts", ((ContentQuiz) content).getMaxAttempts());
            intent.putExtra("progress", content.getProgress());
            intent.putExtra("currentAttempt", currentAttempt);
            startActivity(intent);
        } else if (onFinishIntent != null && isQuizFailure) {
            startActivity(onFinishIntent);
        }
    }

    @Override
    public void setEvaluationFinished(ContentAttempts contentAttempts) {
        quizFinished = true;
        score = contentAttempts.getScore();
        // The counter is incremented before setEvaluationUpdated runs, so the update sees the new
        // attempt count.
        currentAttempt++;
        setEvaluationUpdated(contentAttempts);

        // Example: with scoreMandatory true and minScore 70, a score of 65 leaves progress
        // unchanged while 70 allows it. With scoreMandatory false, any score allows it.
        if (!((ContentEvaluation) content).isScoreMandatory() ||
                contentAttempts.getScore() >= ((ContentEvaluation) content).getMinScore()) {
            shouldChangeProgress = true;
        }
        finish();
    }

    @Override
    public String getDialogFinishTitle() {
        return getString(R.string.dialog_finish_evaluation);
    }
}
