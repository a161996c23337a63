/*
 * Plain Realm storage for one access plan, written by AccessPlanRealmConverter.toRealm and read
 * back by fromRealm. Only the columns that belong to the stored plan's kind get set, and the
 * others keep their default values.
 */
package com.draroren.contextuserb2c.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm-persisted copy of the user's access plan. One flat record holds the fields of every
 * AccessPlan kind; accessType (the ACCESS_TYPE name, e.g. "SUBSCRIPTION") tells the converter
 * which class to rebuild. The column names match the ones CustomRealmMigration creates.
 */
public class AccessPlanRealm extends RealmObject {

    /**
     * Holds the ACCESS_TYPE constant name, or null for a plan without a type; on the way back, a
     * null or unrecognised value becomes a plain AccessPlan.
     */
    private String accessType;
    private String displayName;
    private boolean cancellable;
    private String description;
    /**
     * Filled for both Bundle and Subscription plans; stays null for vouchers and plain plans.
     */
    private String paymentOperator;
    /**
     * Shared by Voucher and Subscription; null for the other kinds or when no date was known.
     */
    private Date expiration;
    /**
     * Set only for subscriptions, so other kinds keep the primitive default 0, as price and
     * renewPeriod do.
     */
    private int status;
    private String cancellableDesc;
    private double price;
    private int renewPeriod;

    /**
     * Realm creates managed instances through this public no-argument constructor.
     */
    public AccessPlanRealm() {
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaymentOperator() {
        return paymentOperator;
    }

    public void setPaymentOperator(String paymentOperator) {
        this.paymentOperator = paymentOperator;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCancellableDesc() {
        return cancellableDesc;
    }

    public void setCancellableDesc(String cancellableDesc) {
        this.cancellableDesc = cancellableDesc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRenewPeriod() {
        return renewPeriod;
    }

    public void setRenewPeriod(int renewPeriod) {
        this.renewPeriod = renewPeriod;
    }
}
