/*
 * Holds one badge as the server described it and moves it between Android components as a Parcel.
 * The Parcel constructor and writeToParcel must list the fields in the same order and with the
 * same types, or every later field reads the wrong bytes. compareTo orders badges by id only.
 */
package com.draroren.contextuserb2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.contextuserb2c.values.BADGE_STATUS;

/**
 * Immutable gamification badge of the user. Image paths are relative ("badges/..."); progress
 * values are -1 when the server sent no progress block.
 */
public class Badge implements Parcelable, Comparable<Badge> {

    private final int id;
    private final BADGE_STATUS status;
    private final String name;
    private final String description;
    private final String image;
    private final String inactiveImage;
    private final int points;
    private final int progressDone;
    private final int progressGoal;

    public Badge(int id, BADGE_STATUS status, String name, String description, String image, String inactiveImage, int points, int progressDone, int progressGoal) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.description = description;
        this.image = image;
        this.inactiveImage = inactiveImage;
        this.points = points;
        this.progressDone = progressDone;
        this.progressGoal = progressGoal;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the status travels as its ordinal,
     * -1 standing for null.
     */
    protected Badge(Parcel in) {
        id = in.readInt();
        int statusOrdinal = in.readInt();
        // A non-negative ordinal is used directly as an index into BADGE_STATUS.values, so writer
        // and reader rely on the same constant order; for example, ordinal 1 gives the second
        // constant.
        status = statusOrdinal >= 0 ? BADGE_STATUS.values[statusOrdinal] : null;
        name = in.readString();
        description = in.readString();
        image = in.readString();
        inactiveImage = in.readString();
        points = in.readInt();
        progressDone = in.readInt();
        progressGoal = in.readInt();
    }

    /**
     * Parcel looks up this static CREATOR by name to rebuild Badge instances and arrays of them.
     */
    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    public int getId() {
        return id;
    }

    public BADGE_STATUS getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getInactiveImage() {
        return inactiveImage;
    }

    public int getPoints() {
        return points;
    }

    public int getProgressDone() {
        return progressDone;
    }

    public int getProgressGoal() {
        return progressGoal;
    }

    /**
     * Badges sort by id, the same order in which unsynced badges are sent to the server.
     */
    @Override
    public int compareTo(Badge other) {
        // Integer.compare avoids the overflow that subtracting ids could cause; ids 3 and 7 give a
        // negative result. Two badges with the same id compare as 0 even when their other fields
        // differ.
        return Integer.compare(id, other.id);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // -1 is written for a null status, which is the value the Parcel constructor checks for.
        dest.writeInt(status != null ? status.ordinal() : -1);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(inactiveImage);
        dest.writeInt(points);
        dest.writeInt(progressDone);
        dest.writeInt(progressGoal);
    }
}
