/*
 * Receives the outcomes of StoreBilling: purchase and restore results with the item or an error
 * message, service connection changes, and whether a trial is available.
 */
package com.draroren.contextinapp.storebilling;

import com.draroren.contextinapp.model.InAppItem;

public interface StoreBillingListener {

    void onStoreBillingSuccess(InAppItem inAppItem);

    void onStoreRestoreSuccess(InAppItem inAppItem);

    void onStoreRestoreError(String message);

    void onStoreBillingError(String message);

    void onStoreServiceInitialized();

    void onStoreServiceDisconnected();

    void isTrialModeAvailable(boolean isAvailable);
}
