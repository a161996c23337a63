/*
 * Response body shared by the login, CPF login, Facebook login, registration and token renewal
 * calls, turned into a User that holds the session token and the user id as text.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextuserb2c.model.User;

public class LoginResponsePayload extends BaseResponsePayload<User> {

    @SerializedName("token")
    private final String token;

    @SerializedName("id")
    private final int id;

    public LoginResponsePayload(boolean result, String message, String error, String token, int id) {
        super(result, message, error);
        this.token = token;
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public int getId() {
        return id;
    }

    @Override
    public User toObject(String... optionalParameters) throws ServicesErrorException {

        // VALIDATES THE RESPONSE FROM SERVICE
        isOk();

        // A response without a token cannot yield a usable User, so it fails with
        // ServicesErrorException even after isOk() has run.
        if (token == null) {
            throw new ServicesErrorException("", "");
        }

        // An id of 0, the int default, is passed on as a null id; any other value is turned into
        // text, for example 42 becomes "42".
        return new User(token, id == 0 ? null : String.valueOf(id));
    }
}
