/*
 * Maps the action strings attached to shop content to enum constants and back: toString returns
 * the string, and getEnum parses it.
 */
package com.draroren.minutocarreira.authenticated.shop;

public enum CONTENT_ACTION_TYPE {

    SHOW_MESSAGE("ShowMsg"),
    OFFERS_SUBSCRIPTION("PayWall"),
    DEFAULT_ACTION("GoAhead"),
    BLOCKED("Block");

    /**
     * Cached copy of values(), which builds a new array on each call.
     */
    public static final CONTENT_ACTION_TYPE[] values = CONTENT_ACTION_TYPE.values();

    private final String action;

    CONTENT_ACTION_TYPE(String action) {
        this.action = action;
    }

    /**
     * Unknown strings fall back to DEFAULT_ACTION; a null item throws NullPointerException from
     * the String switch.
     */
    public static CONTENT_ACTION_TYPE getEnum(String item) {
        switch (item) {
            case "ShowMsg":
                return SHOW_MESSAGE;
            case "PayWall":
                return OFFERS_SUBSCRIPTION;
            case "GoAhead":
                return DEFAULT_ACTION;
            case "Block":
                return BLOCKED;
            default:
                return DEFAULT_ACTION;
        }
    }

    @Override
    public String toString() {
        return action;
    }
}
