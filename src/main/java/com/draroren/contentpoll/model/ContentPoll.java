/*
 * Poll content built on the quiz model. It reuses ContentQuiz's fields, attempts and parceling
 * unchanged, and overrides how it is opened and how points are computed. getRenderer wraps an
 * intent for PollContentActivity inside an intent for LoadingContentActivity.
 * calculateAndGetPoints asks the gamification manager for points, passing a fixed 0 as the last
 * argument.
 */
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

    public ContentPoll(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, String filename, List<ContentAttempts> contentAttemptsList, int maxAttempts, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, filename, contentAttemptsList, maxAttempts, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
    }

    /**
     * Reads only the ContentQuiz data, which matches writeToParcel because it writes nothing after
     * the superclass.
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
