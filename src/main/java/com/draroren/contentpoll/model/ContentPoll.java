package com.draroren.contentpoll.model;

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
import com.draroren.contentpoll.model.render.PollContentActivity;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentQuiz;

import java.util.Date;
import java.util.List;

/**
 * Reuses the quiz model, attempts and limits; only the renderer and point calculation differ.
 */
public class ContentPoll extends ContentQuiz implements Parcelable {
    public static final Creator<ContentPoll> CREATOR = new Creator<ContentPoll>() {
        @Override
        public ContentPoll createFromParcel(Parcel in) {
            return new ContentPoll(in);
        }

        @Override
        public ContentPoll[] newArray(int size) {
            return new ContentPoll[size];
        }
    };

    public ContentPoll(int id, String title, String description, String thumbnail, int checkpoint, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> tagsList, String quiz, List<ContentAttempts> attemptsList, int attemptLimit, boolean shuffle, int timeLimit, String creator, String updatedBy, int order, long updateStamp, Date lastUpdate, String renderPreference) {
        super(id, title, description, thumbnail, checkpoint, progress, contentPointsList, userPointsList, tagsList, quiz, attemptsList, attemptLimit, shuffle, timeLimit, creator, updatedBy, order, updateStamp, lastUpdate, renderPreference);
    }

    /**
     * Adds no fields, so the parcel layout is exactly the quiz's.
     */
    protected ContentPoll(Parcel in) {
        super(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public Intent getRenderer(Context context, ContentTask task) {
        Intent pollIntent = new Intent(context, PollContentActivity.class);
        pollIntent.putExtra("contentId", getId());
        pollIntent.putExtra("contentTaskId", task.getId());
        Intent intent = new Intent(context, LoadingContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", task.getId());
        intent.putExtra("onFinishIntent", pollIntent);
        return checkAndOpenContent(context, intent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date date) {
        return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), date, 0);
    }
}
