/*
 * Holds the detail block of a user's access plan as Gson reads it from a server response, with
 * each field bound to its JSON key by @SerializedName and set once through the constructor.
 * UserResponsePayload reads these values only after checking the plan type. Bundles get the
 * payment operator, vouchers get only the expiration, and subscriptions get the operator,
 * cancellation data, expiration, status, price and renew period. Dates stay as raw strings here
 * and are parsed later by DateUtils.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class UserAccessPlanDetailsResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("status")
    private final int status;

    @SerializedName("media")
    private final int media;

    @SerializedName("signin")
    private final String signIn;

    @SerializedName("lastrenew")
    private final String lastRenew;

    @SerializedName("expiration")
    private final String expiration;

    @SerializedName("promotional")
    private final boolean promotional;

    @SerializedName("appstore")
    private final String appStore;

    @SerializedName("paymentoperator")
    private final String paymentOperator;

    @SerializedName("cancellable")
    private final boolean cancellable;

    @SerializedName("displayname")
    private final String displayName;

    /**
     * This key is camelCase while most keys here are lowercase; Gson matches keys exactly, so the
     * spelling must follow what the server sends.
     */
    @SerializedName("cancellationInstructions")
    private final String cancellationInstructions;

    @SerializedName("price")
    private final double price;

    /**
     * This JSON key is snake_case unlike its neighbours, so renaming it to match them would stop
     * Gson from filling this field.
     */
    @SerializedName("renew_period")
    private final int renewPeriod;

    public UserAccessPlanDetailsResponsePayload(int id, int status, int media, String signIn, String lastRenew, String expiration, boolean promotional, String appStore, String paymentOperator, boolean cancellable, String displayName, String cancellationInstructions, double price, int renewPeriod) {
        this.id = id;
        this.status = status;
        this.media = media;
        this.signIn = signIn;
        this.lastRenew = lastRenew;
        this.expiration = expiration;
        this.promotional = promotional;
        this.appStore = appStore;
        this.paymentOperator = paymentOperator;
        this.cancellable = cancellable;
        this.displayName = displayName;
        this.cancellationInstructions = cancellationInstructions;
        this.price = price;
        this.renewPeriod = renewPeriod;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getMedia() {
        return media;
    }

    public String getSignIn() {
        return signIn;
    }

    public String getLastRenew() {
        return lastRenew;
    }

    /**
     * UserResponsePayload turns this string into a date with DateUtils.getDateFromString for
     * VOUCHER and SUBSCRIPTION plans.
     */
    public String getExpiration() {
        return expiration;
    }

    public boolean isPromotional() {
        return promotional;
    }

    public String getAppStore() {
        return appStore;
    }

    public String getPaymentOperator() {
        return paymentOperator;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCancellationInstructions() {
        return cancellationInstructions;
    }

    public double getPrice() {
        return price;
    }

    public int getRenewPeriod() {
        return renewPeriod;
    }
}
