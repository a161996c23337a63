package com.draroren.contextinapp.mobileoperatorbilling;

import com.draroren.contextinapp.storebilling.ACTION_TYPE;

/**
 * Callbacks of the mobile operator billing flows; MobileOperatorBilling also implements it itself
 * to track events before forwarding.
 */
public interface MobileOperatorBillingListener {

    /**
     * The number has a subscription and a restore PIN was sent; pinCode is the server's copy.
     */
    void onMobileOperatorRestoreCheckingSuccess(String pinCode);

    /**
     * The restore went through; no data is passed.
     */
    void onMobileOperatorRestoreSuccess();

    void onMobileOperatorSubscriptionSuccess();

    /**
     * A subscription PIN was sent; pinCode is the server's copy.
     */
    void onMobileOperatorSubscriptionCheckingSuccess(String pinCode);

    /**
     * actionType tells the listener which flow failed.
     */
    void onMobileOperatorError(String errorMessage, ACTION_TYPE actionType);

    /**
     * The cancellation was confirmed; no data is passed.
     */
    void onMobileOperatorCancelledSuccess();
}
