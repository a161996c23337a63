/*
 * Response payload typed to UserPush. Its constructor only forwards the ok flag, message and
 * description to BaseResponsePayload, and it keeps no fields of its own.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.minutocarreira.authenticated.users.UserPush;

public class UsersPayload extends BaseResponsePayload<UserPush> {
    public UsersPayload(boolean pOk, String pMessage, String pDescription) {
        super(pOk, pMessage, pDescription);
    }

    @Override
    public UserPush toObject(String... pParameters) throws ServicesErrorException {
        return null;
    }
}
