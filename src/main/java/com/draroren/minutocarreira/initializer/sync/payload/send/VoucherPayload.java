/*
 * Request body that sends one voucher code string under "voucher", stored exactly as passed in.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class VoucherPayload {
    @SerializedName("voucher")
    private final String voucher;

    public VoucherPayload(String pVoucher) {
        this.voucher = pVoucher;
    }

    public String getVoucher() {
        return voucher;
    }
}
