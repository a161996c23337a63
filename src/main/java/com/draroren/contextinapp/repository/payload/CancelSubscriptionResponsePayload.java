package com.draroren.contextinapp.repository.payload;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to a subscription cancel, reduced to whether the server cancelled it.
 */
public class CancelSubscriptionResponsePayload extends BaseResponsePayload<Boolean> {

    /**
     * This class has no result field of its own, so the value comes from the inherited isResult().
     */
    public CancelSubscriptionResponsePayload(boolean isOk, String errorMessage, String errorCode) {
        super(isOk, errorMessage, errorCode);
    }

    /**
     * isOk() runs first, so a failed answer is reported before the result is read.
     */
    @Override
    public Boolean toObject(String... args) throws ServicesErrorException {
        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();
        // Never null, since the caller tests the value directly.
        return isResult();
    }
}
