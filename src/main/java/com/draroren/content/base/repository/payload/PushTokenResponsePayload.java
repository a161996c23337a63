package com.draroren.content.base.repository.payload;

import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to the push token registration, reduced to its result flag.
 */
public class PushTokenResponsePayload extends BaseResponsePayload<Boolean> {

    public PushTokenResponsePayload(boolean result, String message, String error) {
        super(result, message, error);
    }

    @Override
    public Boolean toObject(String... parameters) throws ServicesErrorException {
        // An error code throws. Otherwise the result flag is returned, and it may be false.
        isOk();
        return isResult();
    }
}
