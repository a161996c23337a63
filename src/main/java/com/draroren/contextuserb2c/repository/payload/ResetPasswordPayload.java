package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the reset password call: the login whose password is reset, and the app
 * flavor under "flavour".
 */
public class ResetPasswordPayload {

    /**
     * The Java field is spelled flavor, but the request key is "flavour". Keep the annotation when
     * renaming.
     */
    @SerializedName("flavour")
    private final int flavor;

    @SerializedName("login")
    private final String login;

    public ResetPasswordPayload(int flavor, String login) {
        this.flavor = flavor;
        this.login = login;
    }

    public int getFlavor() {
        return flavor;
    }

    public String getLogin() {
        return login;
    }
}
