package com.draroren.contextinapp.model;

/**
 * Holds the PIN code the server sent by SMS for subscribing by phone; the app
 * compares what the user types against it. It is kept as the server sent it, not validated.
 */
public class SubscriptionCheck {

    private final String pinCode;

    /**
     * There is no null check, so a response without pinCode gives a null here.
     */
    public SubscriptionCheck(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }
}
