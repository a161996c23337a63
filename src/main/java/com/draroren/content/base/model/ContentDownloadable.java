/*
 * Extends Content with a filename and ties disk handling to the shared file manager: getDiskSize
 * measures the folder for this content id, and removeFromDisk deletes content by id. Parcelling
 * appends the filename after all base fields, so the Parcel constructor must read it only after
 * super(in) has consumed them.
 */
package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.ContextInfo;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ContentDownloadable extends Content implements Parcelable {
    public static final Creator<ContentDownloadable> CREATOR = new Creator<ContentDownloadable>() {
        @Override
        public ContentDownloadable createFromParcel(Parcel in) {
            return new ContentDownloadable(in);
        }

        @Override
        public ContentDownloadable[] newArray(int size) {
            return new ContentDownloadable[size];
        }
    };
    private final String filename;

    public ContentDownloadable(int id, String type, String name, String image, int order, int progress,
                               List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList,
                               String filename, boolean mandatory, int consumablePortion, String consumablePortionType, String description,
                               int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        // filename sits between prerequisitesList and mandatory in this argument list but is not
        // passed to super; it is kept only in this class.
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, mandatory,
                consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.filename = filename;
    }

    protected ContentDownloadable(Parcel in) {
        super(in);
        filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Base values: no file type, not compressed, not streamable; the boxed Booleans returned here
     * are always non-null false.
     */
    public String getFileType() {
        return null;
    }

    public Boolean isCompressed() {
        return false;
    }

    public Boolean isStreamable() {
        return false;
    }

    @Override
    public long getDiskSize() {
        // Looks up the content folder by id, with null as the second argument, and returns
        // whatever size getFileFolderSize reports for that folder.
        return ContextInfo.getInstance().getFileManager().getFileFolderSize(
                new File(ContextInfo.getInstance().getFileManager().
                        getContentFolder(getId(), null)));
    }

    @Override
    public void removeFromDisk() {
        ContextInfo.getInstance().getFileManager().deleteContent(getId());
    }
}
