/*
 * User with a token, an optional id and a point count, made Parcelable so it can be passed between
 * Android components. All three fields are final and are set either by a constructor or by reading
 * a Parcel.
 */
package com.draroren.content.base.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUser implements Parcelable {
    private final String token;
    private final String id;
    private final int points;

    /**
     * Token-only form: id stays null and points start at 0.
     */
    public BaseUser(String token) {
        this.token = token;
        this.id = null;
        this.points = 0;
    }

    public BaseUser(String token, String id, int points) {
        this.token = token;
        this.id = id;
        this.points = points;
    }

    /**
     * Reads token, id and points in the same order writeToParcel writes them. Changing one order
     * without the other scrambles the values.
     */
    protected BaseUser(Parcel in) {
        token = in.readString();
        id = in.readString();
        points = in.readInt();
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(id);
        dest.writeInt(points);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel in) {
            return new BaseUser(in);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
