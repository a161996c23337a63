/*
 * Describes a downloadable EPUB item that can be passed between Android components as a Parcelable
 * and that stores a reading position as a spine index plus a progress fraction. Both position
 * fields are fixed at construction, either from the full field list or from a Parcel.
 * writeToParcel must append them after the superclass fields, in the same order the Parcel
 * constructor reads them. getRenderer turns the item into a launch intent that opens a loading
 * screen first and hands it the reader intent to start when loading finishes.
 */
package com.draroren.epublib;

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
import com.draroren.epublib.ui.ReaderActivity;

import java.util.Date;
import java.util.List;

public class ContentEpub extends ContentDownloadable implements Parcelable {

    /**
     * Saved reading position, set only by a constructor and returned unchanged; no range check is
     * applied here.
     */
    private final int spineIndex;
    private final float spineProgress;

    public ContentEpub(int id, String type, String name, String image, int order,
                       int progress, List<ContentPoints> contentPointsList,
                       List<UserPoints> userPointsList, List<Integer> prerequisitesList,
                       String filename, boolean mandatory, int consumablePortion, String consumablePortionType,
                       String description, int spineIndex, float spineProgress, int checkpoint,
                       long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList,
                prerequisitesList, filename, mandatory, consumablePortion, consumablePortionType, description, checkpoint,
                lastUpdate, finishDate, metadata);
        this.spineIndex = spineIndex;
        this.spineProgress = spineProgress;
    }

    /**
     * super(in) consumes the base fields first, so the two reads below must stay in the order
     * writeToParcel writes them, or every later value shifts.
     */
    protected ContentEpub(Parcel in) {
        super(in);
        spineIndex = in.readInt();
        spineProgress = in.readFloat();
    }

    /**
     * Required by Parcelable; Android calls it to unmarshal single ContentEpub objects and arrays
     * of them.
     */
    public static final Creator<ContentEpub> CREATOR = new Creator<ContentEpub>() {
        @Override
        public ContentEpub createFromParcel(Parcel in) {
            return new ContentEpub(in);
        }

        @Override
        public ContentEpub[] newArray(int size) {
            return new ContentEpub[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(spineIndex);
        dest.writeFloat(spineProgress);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both intents carry the same content and task ids. The reader intent is nested as
     * onFinishIntent inside the loading intent, and the loading intent goes through
     * checkAndOpenContent, whose result is returned.
     */
    @Override
    public Intent getRenderer(Context context, ContentTask contentTask) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("contentId", getId());
        intent.putExtra("contentTaskId", contentTask.getId());

        Intent startIntent = new Intent(context, LoadingContentActivity.class);
        startIntent.putExtra("contentId", getId());
        startIntent.putExtra("contentTaskId", contentTask.getId());
        startIntent.putExtra("onFinishIntent", intent);

        return checkAndOpenContent(context, startIntent);
    }

    @Override
    public List<Points> calculateAndGetPoints(Date finishDate) {
        // Points come from the app-wide gamification manager, using this item's content point list
        // and the given finish date.
        return ContextInfo.getInstance().getGamificationManager().calc(getContentPointsList(), finishDate, 0);
    }

    /**
     * EPUB files are kept as they are, not unpacked, and are identified by the .epub extension.
     */
    @Override
    public Boolean isCompressed() {
        return false;
    }

    @Override
    public String getFileType() {
        return ".epub";
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public float getSpineProgress() {
        return spineProgress;
    }
}
