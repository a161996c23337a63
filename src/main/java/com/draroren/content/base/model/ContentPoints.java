package com.draroren.content.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.values.POINT_TYPE;

/**
 * A rule of how many points a content awards. parameter qualifies the rule: the progress percent
 * for PROGRESS, the minimum score for SCORE; other kinds ignore it. Parceled after the base fields.
 */
public class ContentPoints extends Points implements Parcelable {
    public static final Creator<ContentPoints> CREATOR = new Creator<ContentPoints>() {
        @Override
        public ContentPoints createFromParcel(Parcel in) {
            return new ContentPoints(in);
        }

        @Override
        public ContentPoints[] newArray(int size) {
            return new ContentPoints[size];
        }
    };

    private final int parameter;

    public ContentPoints(int typeId, POINT_TYPE type, int points, int parameter) {
        super(typeId, type, points);
        this.parameter = parameter;
    }

    protected ContentPoints(Parcel in) {
        super(in);
        parameter = in.readInt();
    }

    public int getParameter() {
        return parameter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(parameter);
    }
}
