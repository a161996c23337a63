package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body asking for the operator page where the phone number confirms the subscription to the
 * item code.
 */
public class ExternalAuthPayload {

    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("code")
    private final String code;

    /**
     * The URL is sent as the caller gave it; the page to open comes back in the answer.
     */
    @SerializedName("externalUrl")
    private final String externalUrl;

    /**
     * The argument order is msisdn before code, the reverse of SubscriptionPayload's constructor.
     */
    public ExternalAuthPayload(String msisdn, String code, String externalUrl) {
        this.msisdn = msisdn;
        this.code = code;
        this.externalUrl = externalUrl;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getCode() {
        return code;
    }

    public String getExternalUrl() {
        return externalUrl;
    }
}
