/*
 * Wraps a server reply that carries only a boolean outcome. toObject performs the base class isOk
 * check and then returns the result flag, ignoring any parameters passed.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

public class ReviewResponsePayload extends BaseResponsePayload<Boolean> {

    public ReviewResponsePayload(boolean result, String message, String error) {
        super(result, message, error);
    }

    @Override
    public Boolean toObject(String... parameters) throws ServicesErrorException {

        isOk();

        return isResult();

    }

}
