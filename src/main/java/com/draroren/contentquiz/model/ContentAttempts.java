/*
 * Holds one quiz attempt that cannot be changed after construction: its date, score, total time
 * and per-question responses. It can be sent between Android components through a Parcel. Equality
 * and ordering look only at the attempt date. The parcel form is the date as text via DateUtils,
 * then score, total time and the typed response list, and the reading constructor must consume
 * them in that same order.
 */
package com.draroren.contentquiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.base.BaseAttempts;
import com.draroren.content.base.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class ContentAttempts extends BaseAttempts implements Comparable<ContentAttempts>, Parcelable {

    private final Date attemptDate;
    private final int score;
    private final List<ContentResponses> contentResponsesList;
    private final int totalTime;

    /**
     * Leaves the responses null and the total time 0. A null list is written by writeTypedList as
     * absent and read back as null.
     */
    public ContentAttempts(Date attemptDate, int score) {
        this.attemptDate = attemptDate;
        this.score = score;
        this.contentResponsesList = null;
        this.totalTime = 0;
    }

    public ContentAttempts(Date attemptDate, int score, int totalTime, List<ContentResponses> contentResponsesList) {
        this.attemptDate = attemptDate;
        this.score = score;
        this.totalTime = totalTime;
        this.contentResponsesList = contentResponsesList;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected ContentAttempts(Parcel in) {
        super();
        // The date travels as text, so the restored date is whatever DateUtils parses back from
        // that string.
        attemptDate = DateUtils.getDateFromString(in.readString());
        score = in.readInt();
        totalTime = in.readInt();
        contentResponsesList = in.createTypedArrayList(ContentResponses.CREATOR);
    }

    public static final Creator<ContentAttempts> CREATOR = new Creator<ContentAttempts>() {
        @Override
        public ContentAttempts createFromParcel(Parcel in) {
            return new ContentAttempts(in);
        }

        @Override
        public ContentAttempts[] newArray(int size) {
            return new ContentAttempts[size];
        }
    };

    public Date getAttemptDate() {
        return attemptDate;
    }

    public int getScore() {
        return score;
    }

    public List<ContentResponses> getContentResponsesList() {
        return contentResponsesList;
    }

    public int getTotalTime() {
        return totalTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares dates only. Two attempts on the same date with scores 50 and 80 are equal.
        if ((obj != null) && (obj instanceof ContentAttempts)) {
            return attemptDate.equals(((ContentAttempts) obj).attemptDate);
        }
        return false;
    }

    @Override
    public int compareTo(ContentAttempts another) {
        // A null date makes the direct comparison throw, and the fallback then orders nulls first.
        // Both null gives 0, only this null gives -1, and only the other null gives 1.
        try {
            return this.attemptDate.compareTo(another.getAttemptDate());
        } catch (Exception e) {
            if (this.attemptDate == null) {
                if (another.getAttemptDate() == null) {
                    return 0;
                }
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the parcel constructor: date, score, total time, responses.
        parcel.writeString(DateUtils.getStringFromDate(attemptDate));
        parcel.writeInt(score);
        parcel.writeInt(totalTime);
        parcel.writeTypedList(contentResponsesList);
    }
}
