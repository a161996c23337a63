/*
 * Wraps the contact-us reply and maps its result flag to a Boolean: true when the request
 * succeeded, null otherwise, so callers never receive false.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

public class ContactUsResponsePayload extends BaseResponsePayload<Boolean> {

    public ContactUsResponsePayload(final boolean result, final String message, final String error) {
        super(result, message, error);
    }

    @Override
    public Boolean toObject(String... param) throws ServicesErrorException {
        // Called before the flag is read; its return value is not used.
        isOk();
        try {
            if (isResult()) {
                return true;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
