/*
 * Audio content item that adds a subtitle flag to the downloadable content model, travels between
 * components as a Parcelable, and builds the Intent that opens its player. The player Intent is
 * nested inside a loading-screen Intent, and the loading screen is what gets opened first. Points
 * come from the shared gamification manager, using this item's content points list.
 */
package com.draroren.contentaudio;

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
import com.draroren.contentaudio.render.AudioContentActivity;

import java.util.Date;
import java.util.List;

public class ContentAudio extends ContentDownloadable implements Parcelable {
    private boolean showSubtitle = true;

    public ContentAudio(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, String filename, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, boolean showSubtitle, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList,prerequisitesList,filename, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.showSubtitle = showSubtitle;
    }
    protected ContentAudio(Parcel in) {
        super(in);
        // Read after the superclass fields because writeToParcel writes this byte last; the two
        // methods must keep the same order, and any nonzero byte reads as true.
        showSubtitle = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // One byte, 1 or 0, appended after everything the superclass writes.
        dest.writeByte((byte) (showSubtitle ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Boolean isStreamable(){
        return true;
    }

    public static final Creator<ContentAudio> CREATOR = new Creator<ContentAudio>() {
        @Override
        public ContentAudio createFromParcel(Parcel in) {
            return new ContentAudio(in);
        }

        @Override
        public ContentAudio[] newArray(int size) {
            return new ContentAudio[size];
        }
    };

    @Override
    public Intent getRenderer(Context ctx, ContentTask contentTask) {

        // Not started here; it is carried inside the loading Intent built below.
        Intent intent = new Intent(ctx, AudioContentActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", contentTask.getId());

        Intent loadingIntent = new Intent(ctx, LoadingContentActivity.class);
        loadingIntent.putExtra("contentId", getId());
        loadingIntent.putExtra("contentTaskId", contentTask.getId());
        // The loading screen gets both ids plus the player Intent under onFinishIntent; the result
        // of checkAndOpenContent for this loading Intent is what callers receive.
        loadingIntent.putExtra("onFinishIntent", intent);
        return checkAndOpenContent(ctx, loadingIntent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date bookmarkDate) {
        // Uses the process-wide ContextInfo singleton, passing this item's content points and the
        // bookmark date.
        return ContextInfo.getInstance().getGamificationManager().calc(this.getContentPointsList(),bookmarkDate, 0);
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }
}
