// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api): the response code
// of one billing call. Written from the app's calls; there is no Play Store here.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** One of {@link BillingClient.BillingResponseCode}. */
    public int getResponseCode() {
        return responseCode;
    }
}
