/*
 * Enum of voucher actions, each holding the string it stands for; toString returns that string and
 * getEnum maps it back.
 */
package com.draroren.minutocarreira.authenticated.voucher;

public enum VOUCHER_ACTION_TYPE {

    OFFERS_SUBSCRIPTION("PayWall"),
    DEFAULT_ACTION("GoAhead");





    public static final VOUCHER_ACTION_TYPE[] values = VOUCHER_ACTION_TYPE.values();

    private final String action;

    VOUCHER_ACTION_TYPE(String action) {
        this.action = action;
    }

    public static VOUCHER_ACTION_TYPE getEnum(String action) {
        // A null action throws NullPointerException from the string switch, and any unknown string
        // falls back to DEFAULT_ACTION.
        switch (action) {
            case "PayWall":
                return OFFERS_SUBSCRIPTION;
            case "GoAhead":
                return DEFAULT_ACTION;
            default:
                return DEFAULT_ACTION;
        }
    }

    @Override
    public String toString() {
        return action;
    }

}
