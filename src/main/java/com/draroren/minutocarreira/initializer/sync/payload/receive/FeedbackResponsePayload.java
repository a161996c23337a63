/*
 * Wraps a server reply whose payload is just a boolean result. toObject runs the base class isOk
 * check first, then returns the result flag and ignores any parameters passed.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

public class FeedbackResponsePayload extends BaseResponsePayload<Boolean> {

    public FeedbackResponsePayload(boolean result, String message, String error) {
        super(result, message, error);
    }

    @Override
    public Boolean toObject(String... parameters) throws ServicesErrorException {

        isOk();

        return isResult();

    }

}
