/*
 * Downloadable slide-show content that stores a per-slide time in seconds alongside the
 * ContentDownloadable fields, and declares its files as compressed HTML. getRenderer opens
 * PPTContentActivity through LoadingContentActivity, and calculateAndGetPoints scores through the
 * gamification manager. The slide time travels through the Parcel after the superclass data.
 */
package com.draroren.contentppt.model;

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
import com.draroren.contentppt.model.render.PPTContentActivity;

import java.util.Date;
import java.util.List;

public class ContentPPT extends ContentDownloadable implements Parcelable {
    public static final Creator<ContentPPT> CREATOR = new Creator<ContentPPT>() {
        @Override
        public ContentPPT createFromParcel(Parcel in) {
            return new ContentPPT(in);
        }

        @Override
        public ContentPPT[] newArray(int size) {
            return new ContentPPT[size];
        }
    };
    /**
     * Number of seconds the next button stays locked on a newly reached slide in
     * HTMLContentActivity. A value of 0 means no lock.
     */
    private final int slideTime;

    public ContentPPT(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, String filename, int slideTime, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, filename, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.slideTime = slideTime;
    }

    protected ContentPPT(Parcel in) {
        super(in);
        // Read after super(in), in the same order that writeToParcel writes it.
        this.slideTime = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(slideTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSlideTime() {
        return slideTime;
    }

    @Override
    public String getFileType() {
        // The slides are HTML pages, which HTMLContentActivity renders in a WebView.
        return ".html";
    }

    @Override
    public Intent getRenderer(Context context, ContentTask task) {
        Intent slideShowIntent = new Intent(context, PPTContentActivity.class);
        slideShowIntent.putExtra("contentId", getId());
        slideShowIntent.putExtra("contentTaskId", task.getId());
        Intent intent = new Intent(context, LoadingContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", task.getId());
        intent.putExtra("onFinishIntent", slideShowIntent);
        return checkAndOpenContent(context, intent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date date) {
        return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), date, 0);
    }

    @Override
    public Boolean isCompressed() {
        return true;
    }
}
