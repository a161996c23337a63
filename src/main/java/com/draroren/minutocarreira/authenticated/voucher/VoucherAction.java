/*
 * Immutable pair of a voucher action type and its parameter string, both fixed by the constructor
 * and read through getters.
 */
package com.draroren.minutocarreira.authenticated.voucher;

public class VoucherAction {

    private final VOUCHER_ACTION_TYPE action;

    private final String actionParams;

    public VoucherAction(VOUCHER_ACTION_TYPE action, String actionParams) {
        this.action = action;
        this.actionParams = actionParams;
    }

    public VOUCHER_ACTION_TYPE getAction() {
        return action;
    }

    public String getActionParams() {
        return actionParams;
    }

}
