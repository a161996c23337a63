// Stand-in for Google Play Billing's PurchaseHistoryRecord: one past purchase of the account. The app
// only counts them (an empty history means a trial may be offered), so it carries the SKU alone.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {

    final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }
}
