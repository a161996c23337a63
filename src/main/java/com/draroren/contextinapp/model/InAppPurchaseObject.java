package com.draroren.contextinapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an in-app item grants: a type code (2 and 3 are subscriptions) and the id of the granted
 * object.
 */
public class InAppPurchaseObject implements Parcelable {

    /**
     * Both values are fixed once, either by the public constructor or by the Parcel constructor.
     */
    private final int type;
    private final int id;

    public InAppPurchaseObject(int type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Reads type, then id, the order writeToParcel writes them.
     */
    protected InAppPurchaseObject(Parcel in) {
        type = in.readInt();
        id = in.readInt();
    }

    public static final Creator<InAppPurchaseObject> CREATOR = new Creator<InAppPurchaseObject>() {
        @Override
        public InAppPurchaseObject createFromParcel(Parcel in) {
            return new InAppPurchaseObject(in);
        }

        @Override
        public InAppPurchaseObject[] newArray(int size) {
            return new InAppPurchaseObject[size];
        }
    };

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there is nothing to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the order the Parcel constructor reads; changing one side alone swaps type and
        // id.
        dest.writeInt(type);
        dest.writeInt(id);
    }
}
