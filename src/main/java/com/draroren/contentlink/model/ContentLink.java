/*
 * Content item that adds a link destination and a TARGET_TYPE to the fields held by Content. It
 * can be built from all of its fields or restored from a Parcel through CREATOR. writeToParcel
 * appends the two extra fields after the superclass data, and the Parcel constructor reads them
 * back in that same order.
 */
package com.draroren.contentlink.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentPoints;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.values.TARGET_TYPE;

import java.util.Date;
import java.util.List;

public class ContentLink extends Content implements Parcelable {
    /**
     * Android uses CREATOR to rebuild single instances and arrays when a ContentLink is read from
     * a Parcel.
     */
    public static final Creator<ContentLink> CREATOR = new Creator<ContentLink>() {
        @Override
        public ContentLink createFromParcel(Parcel in) {
            return new ContentLink(in);
        }

        @Override
        public ContentLink[] newArray(int size) {
            return new ContentLink[size];
        }
    };

    private final String destination;
    private final TARGET_TYPE targetType;

    public ContentLink(int id, String type, String name, String image, int order, int progress, List<ContentPoints> contentPointsList, List<UserPoints> userPointsList, List<Integer> prerequisitesList, TARGET_TYPE targetType, String destination, boolean mandatory, int consumablePortion, String consumablePortionType, String description, int checkpoint, long lastUpdate, Date finishDate, String metadata) {
        super(id, type, name, image, order, progress, contentPointsList, userPointsList, prerequisitesList, mandatory, consumablePortion, consumablePortionType, description, checkpoint, lastUpdate, finishDate, metadata);
        this.targetType = targetType;
        this.destination = destination;
    }

    protected ContentLink(Parcel in) {
        super(in);
        // The type is stored as its ordinal and looked up in TARGET_TYPE.values, so that array's
        // order must match the ordinals written in writeToParcel. Both reads come after super(in)
        // because the superclass data is first in the parcel.
        this.targetType = TARGET_TYPE.values[in.readInt()];
        this.destination = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order is the ordinal and then the destination, which mirrors the Parcel constructor.
        dest.writeInt(targetType.ordinal());
        dest.writeString(destination);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TARGET_TYPE getTargetType() {
        return targetType;
    }

    public String getDestination() {
        return destination;
    }
}
