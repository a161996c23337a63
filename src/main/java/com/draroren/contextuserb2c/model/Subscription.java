/*
 * Immutable subscription plan that travels between components as a Parcel and is stored flat
 * through AccessPlanRealmConverter. Its own fields come after AccessPlan's in the Parcel, so the
 * Parcel constructor calls super(in) first and then reads in exactly the order writeToParcel
 * writes.
 */
package com.draroren.contextuserb2c.model;

import android.os.Parcel;

import com.draroren.contextuserb2c.values.ACCESS_TYPE;

import java.util.Date;

/**
 * Recurring paid access plan. status is the server's subscription status (1 active until
 * expiration, 2 and 3 as read by InAppModel); price and renewPeriod (in days) feed
 * UserManager.getPriceAsString.
 */
public class Subscription extends AccessPlan {

    /**
     * May be null when the server named no operator.
     */
    private final String paymentOperator;
    private final boolean cancellable;
    private final String cancellableDescription;
    private final Date expiration;
    private final int status;
    private final double price;
    private final int renewPeriod;

    public Subscription(ACCESS_TYPE type, String displayName, String description, String paymentOperator, boolean cancellable, String cancellableDescription, Date expiration, int status, double price, int renewPeriod) {
        super(type, displayName, description);
        this.paymentOperator = paymentOperator;
        this.cancellable = cancellable;
        this.cancellableDescription = cancellableDescription;
        this.expiration = expiration;
        this.status = status;
        this.price = price;
        this.renewPeriod = renewPeriod;
    }

    /**
     * Fields are read in the order writeToParcel writes them; the date travels as epoch
     * milliseconds, -1 standing for null.
     */
    protected Subscription(Parcel in) {
        super(in);
        paymentOperator = in.readString();
        // A boolean travels as a byte; any non-zero value reads back as true.
        cancellable = in.readByte() != 0;
        cancellableDescription = in.readString();
        long time = in.readLong();
        // -1 stands for null, so a date exactly one millisecond before the epoch would also read
        // back as null.
        expiration = time != -1 ? new Date(time) : null;
        status = in.readInt();
        price = in.readDouble();
        renewPeriod = in.readInt();
    }

    /**
     * Each subclass has its own CREATOR, so the rebuilt object is a Subscription and not a plain
     * AccessPlan.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    public String getPaymentOperator() {
        return paymentOperator;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getCancellableDescription() {
        return cancellableDescription;
    }

    public Date getExpiration() {
        return expiration;
    }

    public int getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    public int getRenewPeriod() {
        return renewPeriod;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first to match the super(in) call at the start of the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(paymentOperator);
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeString(cancellableDescription);
        dest.writeLong(expiration != null ? expiration.getTime() : -1);
        // The status is written as an int; price follows as a double and renewPeriod as an int, in
        // the order the constructor reads them.
        dest.writeInt(status);
        dest.writeDouble(price);
        dest.writeInt(renewPeriod);
    }
}
