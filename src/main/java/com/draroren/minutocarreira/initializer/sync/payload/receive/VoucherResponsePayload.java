/*
 * Server reply that carries a voucher action name and its parameter string beside the base ok
 * flag, message and details. It turns them into a VoucherAction by resolving the name through
 * VOUCHER_ACTION_TYPE.getEnum.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.minutocarreira.authenticated.voucher.VOUCHER_ACTION_TYPE;
import com.draroren.minutocarreira.authenticated.voucher.VoucherAction;

public class VoucherResponsePayload extends BaseResponsePayload<VoucherAction> {
    @SerializedName("action")
    private final String action;
    @SerializedName("actionParams")
    private final String actionParams;

    public VoucherResponsePayload(boolean pOk, String pMessage, String pDetails, String pAction, String pActionParams){
        super(pOk,pMessage,pDetails);

        this.action = pAction;
        this.actionParams = pActionParams;
    }

    @Override
    public VoucherAction toObject(String... pParameters) throws ServicesErrorException {
        isOk();
        // Any exception from the enum lookup or the VoucherAction constructor is printed and
        // swallowed here, so the caller receives null instead of an error.
        try {
           return new VoucherAction(VOUCHER_ACTION_TYPE.getEnum(action), actionParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
