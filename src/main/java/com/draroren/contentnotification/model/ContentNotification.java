/*
 * Notification modelled as a ContentTask that adds no fields of its own. Its text comes from the
 * first ContentText in its content list, and its progress is derived only from the task status.
 * Parceling is left entirely to ContentTask, so the Parcel constructor and writeToParcel stay
 * symmetric as long as the superclass is.
 */
package com.draroren.contentnotification.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.values.CONTENT_STATUS;
import com.draroren.contenttext.model.ContentText;

import java.util.Date;
import java.util.List;

public class ContentNotification extends ContentTask implements Parcelable {
    public static final Creator<ContentNotification> CREATOR = new Creator<ContentNotification>() {
        @Override
        public ContentNotification createFromParcel(Parcel in) {
            return new ContentNotification(in);
        }

        @Override
        public ContentNotification[] newArray(int size) {
            return new ContentNotification[size];
        }
    };

    public ContentNotification(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, List<Content> contentList, List<Integer> sectionList, CONTENT_STATUS status, Date expirationDate, Date createdAt, Date assignDate, int taskId, boolean mandatory, List<Integer> categoryList, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, contentList, sectionList, status, expirationDate, createdAt, assignDate, taskId, mandatory, categoryList, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
    }

    /**
     * Lightweight constructor that passes only a display-until string and a status to ContentTask.
     */
    public ContentNotification(String displayUntil, CONTENT_STATUS status) {
        super(displayUntil, status);
    }

    protected ContentNotification(Parcel in) {
        super(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // Like the sibling content types this reports 0, since this class writes nothing beyond
        // its superclass fields.
        return 0;
    }

    /**
     * Scans the content list in order and returns the description of the first ContentText found.
     * It returns null when the list is null or holds no ContentText.
     */
    public String getText() {
        if (getContentList() != null) {
            for (Content c : getContentList()) {
                if (c instanceof ContentText) {
                    return ((ContentText) c).getDescription();
                }
            }
        }
        return null;
    }

    /**
     * Ignores the stored progress. Any status other than DONE or EXPIRED yields 50, and those two
     * yield 100. getStatus() must be non-null because equals is called on it.
     */
    @Override
    public int getProgress() {
        if (!getStatus().equals(CONTENT_STATUS.DONE) && !getStatus().equals(CONTENT_STATUS.EXPIRED)) {
            return 50;
        } else {
            return 100;
        }
    }
}
