package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the document restore call; the CPF goes in the generic document field, as in
 * CheckPayload and ProfilePayload.
 */
public class LoginCpfPayload {

    /**
     * The JSON key is fixed by the annotation. Renaming the field does not change the request.
     */
    @SerializedName("document")
    private final String document;

    public LoginCpfPayload(String document) {
        this.document = document;
    }

    public String getDocument() {
        return document;
    }
}
