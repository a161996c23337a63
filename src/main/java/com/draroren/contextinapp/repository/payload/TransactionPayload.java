package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the subscription status check of a phone number (digits only, with country code).
 */
public class TransactionPayload {

    @SerializedName("msisdn")
    private final String msisdn;

    /**
     * The number is sent as given, with no formatting or digit check here.
     */
    public TransactionPayload(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
