package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a mobile operator restore; pinCode is null when asking for the PIN and set when
 * confirming it.
 */
public class RestorePayload {

    @SerializedName("msisdn")
    private final String msisdn;

    @SerializedName("pinCode")
    private final String pinCode;

    /**
     * ServiceInAppRepository passes null for pinCode in the PIN request and the user's PIN in
     * restore.
     */
    public RestorePayload(String msisdn, String pinCode) {
        this.msisdn = msisdn;
        this.pinCode = pinCode;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPinCode() {
        return pinCode;
    }
}
