package com.draroren.contextuserb2c.repository.payload;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer of the carrier portal's header enrichment request: the phone number (msisdn) the carrier
 * recognised for the device's connection.
 */
public class MsisdnResponsePayload extends BaseResponsePayload<String> {

    @SerializedName("msisdn")
    private final String msisdn;

    public MsisdnResponsePayload(boolean result, String message, String error, String msisdn) {
        super(result, message, error);
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * The portal is not the app backend, so only the number is checked: no number means the
     * carrier did not recognise the connection, which is reported as an error.
     */
    @Override
    public String toObject(String... optionalParameters) throws ServicesErrorException {

        // TextUtils.isEmpty covers both a null and an empty msisdn.
        if (TextUtils.isEmpty(msisdn)) {
            // This is the only error this payload raises. The result, message and error from the
            // base class are not consulted here.
            throw new ServicesErrorException("", "");
        }

        return msisdn;
    }
}
