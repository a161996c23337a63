package com.draroren.contextuserb2c.repository.payload;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Response to the password and profile change calls, reduced to a Boolean.
 */
public class ProfileUpdateResponsePayload extends BaseResponsePayload<Boolean> {

    public ProfileUpdateResponsePayload(boolean result, String message, String error) {
        super(result, message, error);
    }

    /**
     * Never returns false: a refused change arrives as the exception isOk() throws, so callers
     * handle failure on the error path.
     */
    @Override
    public Boolean toObject(String... optionalParameters) throws ServicesErrorException {

        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // Reached only when isOk() did not throw, so the change was accepted.
        return true;
    }
}
