package com.draroren.contextuserb2c.repository.payload;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Response to the reset password call, reduced to a Boolean.
 */
public class ResetPasswordResponsePayload extends BaseResponsePayload<Boolean> {

    public ResetPasswordResponsePayload(boolean result, String message, String error) {
        super(result, message, error);
    }

    /**
     * Never returns false: a failed reset arrives as the exception isOk() throws, so callers
     * handle failure on the error path.
     */
    @Override
    public Boolean toObject(String... optionalParameters) throws ServicesErrorException {

        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // Reached only when isOk() did not throw: the reset message was sent.
        return true;
    }
}
