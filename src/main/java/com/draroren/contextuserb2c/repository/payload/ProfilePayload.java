/*
 * Request body for the profile check call, serialized by Gson as msisdn, document and device;
 * ServiceUserRepository.checkProfile fills document with the cpf and device with the device code.
 */
package com.draroren.contextuserb2c.repository.payload;

import com.google.gson.annotations.SerializedName;

public class ProfilePayload {

    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("document")
    private final String document;

    @SerializedName("device")
    private final String device;

    public ProfilePayload(String msisdn, String document, String device) {
        this.msisdn = msisdn;
        this.document = document;
        this.device = device;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getDocument() {
        return document;
    }

    public String getDevice() {
        return device;
    }
}
