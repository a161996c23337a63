package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.values.POINT_TYPE;

/**
 * An amount of points of one kind. Parcel order is typeId, type, points; subclasses append their
 * own fields after it.
 */
public class Points implements Parcelable {
    public static final Creator<Points> CREATOR = new Creator<Points>() {
        @Override
        public Points createFromParcel(Parcel in) {
            return new Points(in);
        }

        @Override
        public Points[] newArray(int size) {
            return new Points[size];
        }
    };

    /**
     * The server's numeric id of the kind of points.
     */
    private final int typeId;
    private final POINT_TYPE type;
    private final int points;

    public Points(int typeId, POINT_TYPE type, int points) {
        this.typeId = typeId;
        this.type = type;
        this.points = points;
    }

    protected Points(Parcel in) {
        typeId = in.readInt();
        // -1 stands for a null type.
        int ordinal = in.readInt();
        type = ordinal < 0 ? null : POINT_TYPE.values[ordinal];
        points = in.readInt();
    }

    public int getTypeId() {
        return typeId;
    }

    public POINT_TYPE getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
