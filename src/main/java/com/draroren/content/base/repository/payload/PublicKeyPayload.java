package com.draroren.content.base.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the device's public key for a user; the server answers with the DRM password
 * encrypted with that key.
 */
public class PublicKeyPayload {

    /**
     * This is a request body that Gson turns into JSON. The three keys are the names the server
     * reads.
     */
    @SerializedName("token")
    private final String token;

    @SerializedName("deviceId")
    private final String deviceId;

    /**
     * Base64 of the X.509 encoded RSA public key.
     */
    @SerializedName("publicKey")
    private final String publicKey;

    /**
     * publicKey must already be Base64 text (see Base64.encodeBytes), because nothing here encodes
     * it.
     */
    public PublicKeyPayload(String token, String deviceId, String publicKey) {
        this.token = token;
        this.deviceId = deviceId;
        this.publicKey = publicKey;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
