package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextinapp.model.RestoreCheck;

/**
 * Answer to a PIN code request: the PIN the server sent to the phone by SMS.
 */
public class RestoreCheckResponsePayload extends BaseResponsePayload<RestoreCheck> {

    @SerializedName("pinCode")
    private final String pinCode;

    public RestoreCheckResponsePayload(boolean isOk, String errorMessage, String errorCode, String pinCode) {
        super(isOk, errorMessage, errorCode);
        this.pinCode = pinCode;
    }

    @Override
    public RestoreCheck toObject(String... args) throws ServicesErrorException {
        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();
        // Unlike the token and URL answers, pinCode is not checked for null, so a successful
        // answer without it yields a RestoreCheck holding null.
        return new RestoreCheck(pinCode);
    }
}
