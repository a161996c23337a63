/*
 * Holds the status string from a transaction check, with constants for known status values; the
 * constructor accepts any string without checking it against them.
 */
package com.draroren.contextinapp.model;

public class TransactionCheck {

    public static final String TRANSACTION_CHECK_SUBSCRIBED = "SUBSCRIBED";
    public static final String TRANSACTION_CHECK_FAKE = "SUBSCRIBED-FAKE";
    public static final String TRANSACTION_CHECK_NOT_FOUND = "NOTFOUND";
    public static final String TRANSACTION_CHECK_VOUCHER = "VOUCHER";
    private final String status;

    public TransactionCheck(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
