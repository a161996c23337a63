package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to a call that changes the user's plan (store subscription, operator subscription or
 * restore): the user's new access token.
 */
public class SubscriptionResponsePayload extends BaseResponsePayload<String> {

    /**
     * Gson reads this from the "token" key.
     */
    @SerializedName("token")
    private final String token;

    /**
     * subscribeOnPlayStore, subscribe and restore in ServiceInAppRepository all read their answer
     * through this class.
     */
    public SubscriptionResponsePayload(boolean isOk, String errorMessage, String errorCode, String token) {
        super(isOk, errorMessage, errorCode);
        this.token = token;
    }

    @Override
    public String toObject(String... args) throws ServicesErrorException {
        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // A successful answer without a token cannot be used, so it counts as a failure.
        if (token == null) {
            throw new ServicesErrorException("", "");
        }
        return token;
    }
}
