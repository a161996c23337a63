// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: gets the acknowledge result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
