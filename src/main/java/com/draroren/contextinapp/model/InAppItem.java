/*
 * Holds one purchasable product as an immutable value and carries it between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel must list the fields in exactly the same
 * order and with the same encodings. Booleans travel as one byte, the METHOD enum as an int
 * ordinal, and the nested InAppPurchaseObject through its own Parcelable. A new field has to go at
 * the same position in both methods, or every field after it is read wrong.
 */
package com.draroren.contextinapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.content.base.base.BaseInApp;

/**
 * A product the user can buy, either in a store ("google") or through the mobile operator.
 * Periods are in days.
 */
public class InAppItem extends BaseInApp implements Parcelable {

    /**
     * How a mobile operator subscription is confirmed: by an SMS PIN code or on an external web
     * page. Stored as its ordinal.
     */
    public enum METHOD {
        PINCODE,
        EXTERNAL_WEB_PAGE,
        UNKNOWN;

        /**
         * Cached copy of values(), which allocates a fresh array on each call; the Parcel
         * constructor indexes it by the stored ordinal. Reordering or removing constants changes
         * what stored ordinals mean.
         */
        public static final METHOD[] values = values();
    }

    private final String store;
    private final String name;
    private final String code;
    private final String desc;
    private final InAppPurchaseObject object;
    private final int quantity;
    private final String image;
    private final boolean autoRenew;
    private final boolean hasTrial;
    private final int trialPeriod;
    private final int renewPeriod;
    private final float price;
    private final boolean active;
    private final METHOD method;
    private final String instructions;
    private final String additionalImage;

    /**
     * Takes every field as given: nothing is checked, so a null store, object or method stays
     * null.
     */
    public InAppItem(String store, String name, String code, String desc, InAppPurchaseObject object, int quantity, String image, boolean autoRenew, boolean hasTrial, int trialPeriod, int renewPeriod, float price, boolean active, METHOD method, String instructions, String additionalImage) {
        this.store = store;
        this.name = name;
        this.code = code;
        this.desc = desc;
        this.object = object;
        this.quantity = quantity;
        this.image = image;
        this.autoRenew = autoRenew;
        this.hasTrial = hasTrial;
        this.trialPeriod = trialPeriod;
        this.renewPeriod = renewPeriod;
        this.price = price;
        this.active = active;
        this.method = method;
        this.instructions = instructions;
        this.additionalImage = additionalImage;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the method travels as its ordinal,
     * -1 for null.
     */
    protected InAppItem(Parcel in) {
        store = in.readString();
        name = in.readString();
        code = in.readString();
        desc = in.readString();
        // The class's own loader lets the parcel find the CREATOR of InAppPurchaseObject; a null
        // object written by writeParcelable reads back as null.
        object = in.readParcelable(InAppPurchaseObject.class.getClassLoader());
        quantity = in.readInt();
        image = in.readString();
        // Any nonzero byte reads as true, and writeToParcel writes only 0 or 1.
        autoRenew = in.readByte() != 0;
        hasTrial = in.readByte() != 0;
        trialPeriod = in.readInt();
        renewPeriod = in.readInt();
        price = in.readFloat();
        active = in.readByte() != 0;
        int methodOrdinal = in.readInt();
        // Only ordinals 0 to 2 are valid (PINCODE, EXTERNAL_WEB_PAGE, UNKNOWN); a value of 3 or
        // more throws ArrayIndexOutOfBoundsException here.
        method = methodOrdinal < 0 ? null : METHOD.values[methodOrdinal];
        instructions = in.readString();
        additionalImage = in.readString();
    }

    /**
     * Android looks this static field up by its name to rebuild single items and arrays of them
     * from a Parcel.
     */
    public static final Creator<InAppItem> CREATOR = new Creator<InAppItem>() {
        @Override
        public InAppItem createFromParcel(Parcel in) {
            return new InAppItem(in);
        }

        @Override
        public InAppItem[] newArray(int size) {
            return new InAppItem[size];
        }
    };

    public String getStore() {
        return store;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public InAppPurchaseObject getObject() {
        return object;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isHasTrial() {
        return hasTrial;
    }

    public int getTrialPeriod() {
        return trialPeriod;
    }

    public int getRenewPeriod() {
        return renewPeriod;
    }

    public float getPrice() {
        return price;
    }

    public boolean isActive() {
        return active;
    }

    public METHOD getMethod() {
        return method;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getAdditionalImage() {
        return additionalImage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(desc);
        // Passes the flags on to the nested object; a null object is written as a null marker.
        dest.writeParcelable(object, flags);
        dest.writeInt(quantity);
        dest.writeString(image);
        dest.writeByte((byte) (autoRenew ? 1 : 0));
        dest.writeByte((byte) (hasTrial ? 1 : 0));
        dest.writeInt(trialPeriod);
        dest.writeInt(renewPeriod);
        dest.writeFloat(price);
        dest.writeByte((byte) (active ? 1 : 0));
        // Writing -1 for null keeps a missing method apart from PINCODE, whose ordinal is 0.
        dest.writeInt(method == null ? -1 : method.ordinal());
        dest.writeString(instructions);
        dest.writeString(additionalImage);
    }
}
