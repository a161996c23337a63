// Stand-in for Google Play Billing's SkuDetails: a product the store offers. Without a store, the
// details are made from the requested SKU id only (no price: the app shows the prices it gets from
// its own server).
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;

    /**
     * Play Billing's constructor parses a JSON string; this one takes the id.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
