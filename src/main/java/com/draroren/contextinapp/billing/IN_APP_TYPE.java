package com.draroren.contextinapp.billing;

/**
 * Kind of store product: a renewing subscription or a one-time purchase.
 */
public enum IN_APP_TYPE {
    /**
     * Passed to Billing.restore to choose which kind of purchase to restore.
     */
    BILLING_TYPE_SUBSCRIPTION,
    BILLING_TYPE_PURCHASE
}
