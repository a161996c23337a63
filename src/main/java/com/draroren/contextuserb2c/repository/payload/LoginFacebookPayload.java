package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the Facebook login call. The repository's documentTypeCode argument is the app
 * flavor and goes under "flavour", and clientBalCode goes in the token field, as in CheckPayload.
 */
public class LoginFacebookPayload {

    /**
     * role is a String, so Gson writes it quoted ("1"), not as a number.
     */
    @SerializedName("role")
    private final String role;

    /**
     * The Java field is spelled flavor, but the request key is "flavour". Keep the annotation when
     * renaming.
     */
    @SerializedName("flavour")
    private final int flavor;

    @SerializedName("token")
    private final String token;

    /**
     * The Facebook login code travels under "code", separate from the token field.
     */
    @SerializedName("code")
    private final String facebookCode;

    @SerializedName("locale")
    private final String locale;

    public LoginFacebookPayload(int flavor, String token, String facebookCode, String locale) {
        // Role is fixed to "1", as for the other account requests.
        this.role = "1";
        this.flavor = flavor;
        this.token = token;
        this.facebookCode = facebookCode;
        this.locale = locale;
    }

    public String getRole() {
        return role;
    }

    public int getFlavor() {
        return flavor;
    }

    public String getToken() {
        return token;
    }

    public String getFacebookCode() {
        return facebookCode;
    }

    public String getLocale() {
        return locale;
    }
}
