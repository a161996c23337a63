/*
 * Response body of the check call, which adds an action string to the base result, message and
 * error; toObject hands that action on as the result.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

public class CheckResponsePayload extends BaseResponsePayload<String> {

    @SerializedName("action")
    private final String action;

    public CheckResponsePayload(boolean result, String message, String error, String action) {
        super(result, message, error);
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toObject(String... optionalParameters) throws ServicesErrorException {

        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // Only the action reaches the caller, and the base message is not part of the returned
        // value.
        return action;
    }
}
