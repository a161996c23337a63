/*
 * Response body of the profile check call; after the base validation it converts the nested user
 * object into a User through SimpleUserResponsePayload.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextuserb2c.model.User;

public class ProfileResponsePayload extends BaseResponsePayload<User> {

    @SerializedName("user")
    private final SimpleUserResponsePayload user;

    public ProfileResponsePayload(boolean result, String message, String error, SimpleUserResponsePayload user) {
        super(result, message, error);
        this.user = user;
    }

    public SimpleUserResponsePayload getUser() {
        return user;
    }

    @Override
    public User toObject(String... optionalParameters) throws ServicesErrorException {

        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // A missing user object yields null rather than an error, and the nested conversion can
        // itself return null, so callers of toObject must handle a null User.
        if (user != null)
            return user.toObject(optionalParameters);

        return null;
    }
}
