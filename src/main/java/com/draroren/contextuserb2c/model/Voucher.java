/*
 * AccessPlan with only an expiration date added. Its Parcel form appends one long after the base
 * fields.
 */
package com.draroren.contextuserb2c.model;

import android.os.Parcel;

import com.draroren.contextuserb2c.values.ACCESS_TYPE;

import java.util.Date;

/**
 * Access plan granted by a redeemed voucher, valid until its expiration date (null when unknown).
 */
public class Voucher extends AccessPlan {

    private final Date expiration;

    public Voucher(ACCESS_TYPE type, String displayName, String description, Date expiration) {
        super(type, displayName, description);
        this.expiration = expiration;
    }

    /**
     * The date travels as epoch milliseconds, -1 standing for null.
     */
    protected Voucher(Parcel in) {
        // The base fields come first in the Parcel, matching the super call in writeToParcel.
        super(in);
        long time = in.readLong();
        expiration = time != -1 ? new Date(time) : null;
    }

    /**
     * Lets a Parcel rebuild a Voucher rather than a plain AccessPlan.
     */
    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    public Date getExpiration() {
        return expiration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(expiration != null ? expiration.getTime() : -1);
    }
}
