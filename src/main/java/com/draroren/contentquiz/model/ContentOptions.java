/*
 * Holds a pair of ids, relation and option, that marks one chosen answer option and cannot be
 * changed. It can be carried through a Parcel. Both ids are boxed Integers, so either may be null.
 */
package com.draroren.contentquiz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentOptions implements Parcelable {

    private final Integer idRelation;
    private final Integer idOption;

    public ContentOptions(final Integer idRelation, final Integer idOption) {
        this.idRelation = idRelation;
        this.idOption = idOption;
    }

    protected ContentOptions(Parcel in) {
        // Reads the relation id before the option id, matching the write order.
        this.idRelation = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idOption = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<ContentOptions> CREATOR = new Creator<ContentOptions>() {
        @Override
        public ContentOptions createFromParcel(Parcel in) {
            return new ContentOptions(in);
        }

        @Override
        public ContentOptions[] newArray(int size) {
            return new ContentOptions[size];
        }
    };

    public Integer getIdRelation() {
        return idRelation;
    }

    public Integer getIdOption() {
        return idOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue is used instead of writeInt so that null ids survive the round trip.
        parcel.writeValue(idRelation);
        parcel.writeValue(idOption);
    }
}
