package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a subscription cancel; a null code (left out of the JSON) cancels the current
 * subscription.
 */
public class CancelSubscriptionPayload {

    /**
     * This is the JSON key the server reads; the Java field name does not matter to it.
     */
    @SerializedName("code")
    private final String code;

    public CancelSubscriptionPayload(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
