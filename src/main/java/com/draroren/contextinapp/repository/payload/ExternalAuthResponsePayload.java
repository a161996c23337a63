package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to the external subscription request: the URL of the operator's confirmation page.
 */
public class ExternalAuthResponsePayload extends BaseResponsePayload<String> {

    /**
     * Gson fills this from the "url" key, and it is null when the answer omits it.
     */
    @SerializedName("url")
    private final String url;

    public ExternalAuthResponsePayload(boolean isOk, String errorMessage, String errorCode, String url) {
        super(isOk, errorMessage, errorCode);
        this.url = url;
    }

    @Override
    public String toObject(String... args) throws ServicesErrorException {
        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // A successful answer without a URL leaves nothing to open, so it is turned into a service
        // error.
        if (url == null) {
            throw new ServicesErrorException("", "");
        }
        return url;
    }
}
