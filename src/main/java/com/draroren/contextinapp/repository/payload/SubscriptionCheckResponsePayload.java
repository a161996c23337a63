package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextinapp.model.SubscriptionCheck;

/**
 * Answer to a PIN code request: the PIN the server sent to the phone by SMS.
 */
public class SubscriptionCheckResponsePayload extends BaseResponsePayload<SubscriptionCheck> {

    @SerializedName("pinCode")
    private final String pinCode;

    public SubscriptionCheckResponsePayload(boolean isOk, String errorMessage, String errorCode, String pinCode) {
        super(isOk, errorMessage, errorCode);
        this.pinCode = pinCode;
    }

    @Override
    public SubscriptionCheck toObject(String... args) throws ServicesErrorException {
        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();
        // Unlike the token and URL answers, pinCode is not checked for null, so a successful
        // answer without it yields a SubscriptionCheck holding null.
        return new SubscriptionCheck(pinCode);
    }
}
