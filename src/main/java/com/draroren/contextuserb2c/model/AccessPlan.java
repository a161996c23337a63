package com.draroren.contextuserb2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.contextuserb2c.values.ACCESS_TYPE;

/**
 * The user's access plan. A FREEMIUM plan is a plain AccessPlan; the paid kinds are the subclasses
 * Bundle, Voucher and Subscription, so callers cast by getType(). Each subclass has its own
 * CREATOR, which readParcelable finds through the class name written with the object.
 */
public class AccessPlan implements Parcelable {

    private final ACCESS_TYPE type;
    private final String displayName;
    private final String description;

    public AccessPlan(ACCESS_TYPE type, String displayName, String description) {
        this.type = type;
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Subclasses read their own fields after this part, in the order their writeToParcel writes
     * them.
     */
    protected AccessPlan(Parcel in) {
        // The type travels as its enum name, so renaming an ACCESS_TYPE constant breaks parcels
        // written before the rename, such as saved instance state.
        type = ACCESS_TYPE.from(in.readString());
        displayName = in.readString();
        description = in.readString();
    }

    public static final Creator<AccessPlan> CREATOR = new Creator<AccessPlan>() {
        @Override
        public AccessPlan createFromParcel(Parcel in) {
            return new AccessPlan(in);
        }

        @Override
        public AccessPlan[] newArray(int size) {
            return new AccessPlan[size];
        }
    };

    public ACCESS_TYPE getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null string, and readString hands that null to
        // ACCESS_TYPE.from when reading back.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(displayName);
        dest.writeString(description);
    }
}
