// Stand-in for Google Play Billing's SkuDetailsParams: which SKUs of which type to query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {

    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static final class Builder {

        private List<String> skusList = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList == null ? new ArrayList<>() : new ArrayList<>(skusList);
            return this;
        }

        /** One of {@link BillingClient.SkuType}; the stand-in answers the same for either. */
        public Builder setType(String type) {
            // The type is dropped here; Play Billing queries only SKUs of that type.
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
