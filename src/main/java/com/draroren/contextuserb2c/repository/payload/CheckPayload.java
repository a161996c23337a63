/*
 * Request body for the pre-registration check call, serialized by Gson under the keys given in
 * each @SerializedName; ServiceUserRepository.check builds one from its arguments.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

public class CheckPayload {

    @SerializedName("role")
    private final String role;

    /**
     * The Java field is named flavor but travels under the JSON key "flavour";
     * ServiceUserRepository.check fills it with the document type code.
     */
    @SerializedName("flavour")
    private final int flavor;

    @SerializedName("email")
    private final String email;

    @SerializedName("document")
    private final String document;

    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("token")
    private final String token;

    public CheckPayload(int flavor, String email, String document, String msisdn, String token) {
        // Role is fixed to "1" for every instance, and no constructor argument changes it.
        this.role = "1";
        this.flavor = flavor;
        this.email = email;
        this.document = document;
        this.msisdn = msisdn;
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public int getFlavor() {
        return flavor;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getDocument() {
        return document;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
