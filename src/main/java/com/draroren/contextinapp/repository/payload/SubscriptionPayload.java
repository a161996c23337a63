package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a mobile operator subscription to the item code; pinCode is null when asking for
 * the PIN and set when confirming it.
 */
public class SubscriptionPayload {

    @SerializedName("code")
    private final String code;

    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("pinCode")
    private final String pinCode;

    /**
     * The order is code, msisdn, pinCode. sendPinCodeForSubscription takes msisdn before code, so
     * its call site swaps them.
     */
    public SubscriptionPayload(String code, String msisdn, String pinCode) {
        this.code = code;
        this.msisdn = msisdn;
        this.pinCode = pinCode;
    }

    public String getCode() {
        return code;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPinCode() {
        return pinCode;
    }
}
