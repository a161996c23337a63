/*
 * Models HTML content delivered as a compressed downloadable file with the ".html" file type. It
 * adds no fields, so parcelling and construction pass straight through to ContentDownloadable.
 * Opening it wraps the HTML screen inside a loading screen, and points are computed with a fixed
 * score of 0.
 */
package com.draroren.contenthtml.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contenthtml.render.HTMLContentActivity;

import java.util.Date;
import java.util.List;

public class ContentHTML extends ContentDownloadable implements Parcelable {

    /**
     * Every argument goes to ContentDownloadable; unlike ContentEvaluation, there are no attempts,
     * max attempts or score settings.
     */
    public ContentHTML(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, String filename, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, filename, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
    }

    /**
     * This must stay paired with writeToParcel, because both delegate entirely to the parent.
     * Adding a field means adding it to both, in the same order.
     */
    protected ContentHTML(Parcel in) {
        super(in);
    }

    public static final Creator<ContentHTML> CREATOR = new Creator<ContentHTML>() {
        @Override
        public ContentHTML createFromParcel(Parcel in) {
            return new ContentHTML(in);
        }

        @Override
        public ContentHTML[] newArray(int size) {
            return new ContentHTML[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFileType() {
        // The returned value includes the leading dot.
        return ".html";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Intent getRenderer(Context context, ContentTask contentTask) {
        // This intent is not started here; it travels as the "onFinishIntent" extra of the loading
        // intent below.
        Intent intent = new Intent(context, HTMLContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", contentTask.getId());

        Intent loadingIntent = new Intent(context, LoadingContentActivity.class);
        loadingIntent.putExtra("contentId", getId());
        loadingIntent.putExtra("contentTaskId", contentTask.getId());
        loadingIntent.putExtra("onFinishIntent", intent);
        // The result of checkAndOpenContent for the loading intent is returned as is.
        return checkAndOpenContent(context, loadingIntent);
    }

    @Override
    public Boolean isCompressed() {
        // Always true, returned boxed as a Boolean.
        return true;
    }

    @Override
    public List<Points> calculateAndGetPoints(Date date) {
        // HTML content has no score, so 0 is passed where ContentEvaluation passes getScore().
        // Points therefore depend only on the points list and the date.
        return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), date, 0);
    }
}
