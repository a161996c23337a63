package com.draroren.content.base.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.DrmPassword;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to the public key registration: the DRM password, Base64 of its encryption with the
 * registered public key.
 */
public class PublicKeyResponsePayload extends BaseResponsePayload<DrmPassword> {

    @SerializedName("password")
    private final String password;

    public PublicKeyResponsePayload(boolean result, String message, String error, String password) {
        super(result, message, error);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public DrmPassword toObject(String... parameters) throws ServicesErrorException {
        // An error code throws before any model is built.
        isOk();
        // If the body has no password, this still returns a DrmPassword holding null. The text is
        // passed on as received, still Base64.
        return new DrmPassword(password);
    }
}
