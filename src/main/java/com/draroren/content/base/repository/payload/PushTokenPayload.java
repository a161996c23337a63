/*
 * Request body that Gson writes as JSON, pairing the push token with a user token under the keys
 * pushToken and token.
 */
package com.draroren.content.base.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the device's push token (Firebase) for a user.
 */
public class PushTokenPayload {

    @SerializedName("pushToken")
    private final String pushToken;

    /**
     * The user token goes under the same "token" key that PublicKeyPayload uses.
     */
    @SerializedName("token")
    private final String token;

    public PushTokenPayload(String pushToken, String token) {
        this.pushToken = pushToken;
        this.token = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getToken() {
        return token;
    }
}
