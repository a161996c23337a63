package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the register call. It carries the same role, flavour, document, msisdn and
 * token fields as CheckPayload (the check that precedes registration), plus name and password.
 */
public class SigninPayload {

    @SerializedName("role")
    private final String role;

    @SerializedName("flavour")
    private final int flavor;

    @SerializedName("password")
    private final String password;

    @SerializedName("name")
    private final String name;

    @SerializedName("email")
    private final String email;

    /**
     * With Gson's default settings a null value is left out of the JSON, so a missing msisdn,
     * document or token drops the key.
     */
    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("document")
    private final String document;

    @SerializedName("token")
    private final String token;

    /**
     * Argument order is flavor, password, name, email, msisdn, document, token. All but flavor are
     * Strings, so swapping two of them still compiles.
     */
    public SigninPayload(int flavor, String password, String name, String email, String msisdn, String document, String token) {
        // Role is fixed to "1" for every register request; callers cannot set it.
        this.role = "1";
        this.flavor = flavor;
        this.password = password;
        this.name = name;
        this.email = email;
        this.msisdn = msisdn;
        this.document = document;
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public int getFlavor() {
        return flavor;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getDocument() {
        return document;
    }

    public String getToken() {
        return token;
    }
}
