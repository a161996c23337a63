// Stand-in for Google Play Billing's Purchase: one purchase owned by the account. Without a store no
// purchase exists; only a test builds one (with the public constructor) and hands it to
// BillingClient.setTestPurchases.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseState;
    private volatile boolean acknowledged;

    /**
     * Tests only: a purchase to hand to {@link BillingClient#setTestPurchases(Purchase...)}.
     *
     * @param purchaseState one of {@link PurchaseState}
     */
    public Purchase(String sku, String purchaseToken, String orderId, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    /** The answer of {@link BillingClient#queryPurchases(String)}. */
    public static final class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList == null ? null : Collections.unmodifiableList(purchasesList);
        }

        /** null when the query failed, else the owned purchases (empty when none). */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
