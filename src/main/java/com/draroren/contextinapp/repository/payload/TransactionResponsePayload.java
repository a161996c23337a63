/*
 * Carries the server's answer to a transaction check: the base payload's ok flag and error fields
 * plus a status string, which toObject wraps into a TransactionCheck after calling isOk().
 */
package com.draroren.contextinapp.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextinapp.model.TransactionCheck;

public class TransactionResponsePayload extends BaseResponsePayload<TransactionCheck> {

    /**
     * Gson fills this from the JSON field "status", and toObject passes it unchanged into the
     * TransactionCheck.
     */
    @SerializedName("status")
    private final String status;

    public TransactionResponsePayload(boolean isOk, String errorMessage, String errorCode, String status) {
        super(isOk, errorMessage, errorCode);
        this.status = status;
    }

    @Override
    public TransactionCheck toObject(String... args) throws ServicesErrorException {
        isOk();
        try {
            return new TransactionCheck(status);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
