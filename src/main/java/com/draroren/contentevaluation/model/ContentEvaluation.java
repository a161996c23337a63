/*
 * Models an evaluation, which is a quiz that adds a minimum score and a flag saying whether that
 * minimum must be reached. It is parcelled by writing the parent's fields first and then these two
 * values, and the Parcel constructor reads them back in the same order. The score comes from the
 * attempts list after sorting it. Points are computed from that score, and the renderer wraps the
 * evaluation screen inside a loading screen.
 */
package com.draroren.contentevaluation.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentevaluation.model.render.EvaluationContentActivity;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentQuiz;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ContentEvaluation extends ContentQuiz implements Parcelable {

    /**
     * Threshold that EvaluationContentActivity compares each finished attempt's score against, but
     * only when scoreMandatory is true.
     */
    private final int minScore;
    private final boolean scoreMandatory;

    public ContentEvaluation(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, String filename, List<ContentAttempts> contentAttemptsList, int maxAttempts, int minScore, boolean scoreMandatory, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, filename, contentAttemptsList, maxAttempts, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.minScore = minScore;
        this.scoreMandatory = scoreMandatory;
    }

    /**
     * Reading must mirror writeToParcel exactly: first the parent's fields, then the int, then the
     * byte. Any reordering would shift every value read after it.
     */
    protected ContentEvaluation(Parcel in) {
        super(in);
        minScore = in.readInt();
        scoreMandatory = in.readByte() != 0;
    }

    public static final Creator<ContentEvaluation> CREATOR = new Creator<ContentEvaluation>() {
        @Override
        public ContentEvaluation createFromParcel(Parcel in) {
            return new ContentEvaluation(in);
        }

        @Override
        public ContentEvaluation[] newArray(int size) {
            return new ContentEvaluation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(minScore);
        // The boolean is stored as one byte, 1 or 0, because the Parcel constructor rebuilds it
        // with a != 0 test.
        dest.writeByte((byte) (scoreMandatory ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasScore() {
        // True as soon as at least one attempt exists, even if that attempt scored 0; a null or
        // empty list gives false.
        return getContentAttemptsList() != null && !getContentAttemptsList().isEmpty();
    }

    @Override
    public int getScore() {
        int score = 0;
        if (getContentAttemptsList() != null && !getContentAttemptsList().isEmpty()) {
            // Sorts the shared attempts list in place by the natural order of ContentAttempts,
            // then reads the score of the last element. A null or empty list leaves score at 0.
            // Any caller of getScore, including calculateAndGetPoints, reorders the list as a side
            // effect.
            Collections.sort(getContentAttemptsList());
            score = getContentAttemptsList().get(getContentAttemptsList().size() - 1).getScore();
        }
        return score;
    }

    public int getMinScore() {
        return minScore;
    }

    public boolean isScoreMandatory() {
        return scoreMandatory;
    }

    @Override
    public Intent getRenderer(Context context, ContentTask contentTask) {
        // The screen that actually shows the evaluation; it is carried inside the loading intent
        // under "onFinishIntent" rather than being started directly.
        Intent intent = new Intent(context, EvaluationContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", contentTask.getId());

        Intent loadingIntent = new Intent(context, LoadingContentActivity.class);
        loadingIntent.putExtra("contentId", getId());
        loadingIntent.putExtra("contentTaskId", contentTask.getId());
        loadingIntent.putExtra("onFinishIntent", intent);
        // Returns whatever checkAndOpenContent gives back for the loading intent, not the
        // evaluation intent itself.
        return checkAndOpenContent(context, loadingIntent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date date) {
        // Passes the result of getScore, so points depend on the sorted last attempt and are 0
        // when there are no attempts.
        return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), date, getScore());
    }
}
