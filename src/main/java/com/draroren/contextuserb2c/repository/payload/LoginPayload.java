/*
 * Gson writes the two fields under the keys in their SerializedName annotations, so renaming a
 * Java field leaves the JSON keys unchanged.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the e-mail login call.
 */
public class LoginPayload {

    @SerializedName("login")
    private final String login;

    @SerializedName("password")
    private final String password;

    public LoginPayload(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
