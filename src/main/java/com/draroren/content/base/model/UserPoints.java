package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.values.POINT_TYPE;

/**
 * Points the user has earned on a content.
 */
public class UserPoints extends Points implements Parcelable {
    public static final Creator<UserPoints> CREATOR = new Creator<UserPoints>() {
        @Override
        public UserPoints createFromParcel(Parcel in) {
            return new UserPoints(in);
        }

        @Override
        public UserPoints[] newArray(int size) {
            return new UserPoints[size];
        }
    };

    public UserPoints(int typeId, POINT_TYPE type, int points) {
        super(typeId, type, points);
    }

    protected UserPoints(Parcel in) {
        super(in);
    }
}
