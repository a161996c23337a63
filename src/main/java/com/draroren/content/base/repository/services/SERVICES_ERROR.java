/*
 * Maps the error code strings the services send back to enum constants. getEnum turns a code into
 * a constant and toString gives back that constant's canonical code, so each named code
 * round-trips to itself. Null and codes that match nothing become UNKNOWN.
 */
package com.draroren.content.base.repository.services;

public enum SERVICES_ERROR {
    USER_NOT_FOUND("User.NOT_FOUND"),
    USER_WRONG_PASSWORD("User.WRONG_PASSWORD"),
    USER_ALREADY_EXISTS("User.ALREADY_EXISTS"),
    USER_ALREADY_USED_PASSWORD("Password.ALREADY_USED"),
    USER_INVALID_EMAIL("User.InvalidEmail"),
    USER_INVALID_DDD("User.Invalid.ddd"),
    USER_INVALID_PHONE("User.Invalid.phone"),
    USER_INVALID_DOCUMENT("User.DOCUMENT_NOT_FOUND"),

    CONTENT_NOT_FINISHED("CertificateGeneration.CONTENT_NOT_FINISHED"),
    CONTENT_NOT_FOUND("CertificateGeneration.CONTENT_NOT_FOUND"),
    CONTENT_STATUS_INACTIVE("Content.STATUS_INACTIVE"),

    SUBSCRIPTION_INVALID_RECEIPT("Subscription.INVALID_RECEIPT"),
    SUBSCRIPTION_INVALID_CODE("InAppPurchaseCode.INVALID_CODE"),
    SUBSCRIPTION_INVALID_PIN_CODE("AppStore.INVALID_PIN_CODE"),
    SUBSCRIPTION_MOVILE_PIN_CODE_SEND_ERROR("MovilePayment.ERROR_SENDING_PINCODE"),
    SUBSCRIPTION_INVALID_PAYMENT_ID("MobileOperator.INVALID_PAYMENT_ID"),
    SUBSCRIPTION_DOES_NOT_EXISTS("Subscription.DOES_NOT_EXISTS"),
    SUBSCRIPTION_STATUS_INACTIVE("Subscription.STATUS_INACTIVE"),

    TRANSACTION_SERVER_ERROR("Transaction.SERVER_ERROR"),

    UNABLE_SEND_MESSAGE("UNABLE_TO_SEND_MESSAGE"),

    PUBLIC_KEY_NOT_FOUND("PublicKey.NOT_FOUND"),
    INVALID_VOUCHER("Voucher.INVALID"),
    INACTIVE_VOUCHER("Voucher.INACTIVE"),

    DOCUMENT_ALREADY_USED("User.DOCUMENT_ALREADY_USED"),
    MSISDN_ALREADY_EXISTS("Msisdn.ALREADY_EXISTS"),

    /**
     * Fallback for null and unmatched codes; getEnum reaches it through the null check or the
     * default branch, never through a case of its own.
     */
    UNKNOWN("");

    /**
     * Canonical code string; toString returns it rather than the constant name, so toString() of
     * USER_NOT_FOUND yields "User.NOT_FOUND".
     */
    private final String name;

    SERVICES_ERROR(String name) {
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive because a switch on String compares with equals, so
     * "user.not_found" falls to UNKNOWN. The codes are written out again in this switch, so a new
     * constant needs its own case here, or getEnum returns UNKNOWN for its code.
     */
    public static SERVICES_ERROR getEnum(String value) {
        // Null is checked first because a switch on a null String throws NullPointerException.
        if (value == null) {
            return UNKNOWN;
        }
        SERVICES_ERROR status;
        switch (value) {
            case "User.NOT_FOUND":
                status = USER_NOT_FOUND;
                break;
            case "User.WRONG_PASSWORD":
                status = USER_WRONG_PASSWORD;
                break;
            case "User.ALREADY_EXISTS":
                status = USER_ALREADY_EXISTS;
                break;
            case "Password.ALREADY_USED":
                status = USER_ALREADY_USED_PASSWORD;
                break;
            case "User.InvalidEmail":
                status = USER_INVALID_EMAIL;
                break;
            case "User.Invalid.ddd":
                status = USER_INVALID_DDD;
                break;
            case "User.Invalid.phone":
                status = USER_INVALID_PHONE;
                break;
            case "User.DOCUMENT_NOT_FOUND":
                status = USER_INVALID_DOCUMENT;
                break;
            case "CertificateGeneration.CONTENT_NOT_FINISHED":
                status = CONTENT_NOT_FINISHED;
                break;
            // Two server codes share this constant, so
            // getEnum("Category.CONTENT_NOT_FOUND").toString() returns
            // "CertificateGeneration.CONTENT_NOT_FOUND" and the alias that came in cannot be
            // recovered.
            case "CertificateGeneration.CONTENT_NOT_FOUND":
            case "Category.CONTENT_NOT_FOUND":
                status = CONTENT_NOT_FOUND;
                break;
            case "Content.STATUS_INACTIVE":
                status = CONTENT_STATUS_INACTIVE;
                break;
            case "Subscription.INVALID_RECEIPT":
                status = SUBSCRIPTION_INVALID_RECEIPT;
                break;
            case "InAppPurchaseCode.INVALID_CODE":
                status = SUBSCRIPTION_INVALID_CODE;
                break;
            // Both spellings, with and without the underscore in PIN_CODE, map here; toString
            // always gives the underscored form.
            case "AppStore.INVALID_PIN_CODE":
            case "AppStore.INVALID_PINCODE":
                status = SUBSCRIPTION_INVALID_PIN_CODE;
                break;
            case "MovilePayment.ERROR_SENDING_PINCODE":
                status = SUBSCRIPTION_MOVILE_PIN_CODE_SEND_ERROR;
                break;
            case "MobileOperator.INVALID_PAYMENT_ID":
                status = SUBSCRIPTION_INVALID_PAYMENT_ID;
                break;
            case "Subscription.DOES_NOT_EXISTS":
                status = SUBSCRIPTION_DOES_NOT_EXISTS;
                break;
            case "Subscription.STATUS_INACTIVE":
                status = SUBSCRIPTION_STATUS_INACTIVE;
                break;
            case "Transaction.SERVER_ERROR":
                status = TRANSACTION_SERVER_ERROR;
                break;
            case "UNABLE_TO_SEND_MESSAGE":
                status = UNABLE_SEND_MESSAGE;
                break;
            case "PublicKey.NOT_FOUND":
                status = PUBLIC_KEY_NOT_FOUND;
                break;
            case "Voucher.INVALID":
                status = INVALID_VOUCHER;
                break;
            case "Voucher.INACTIVE":
                status = INACTIVE_VOUCHER;
                break;
            case "User.DOCUMENT_ALREADY_USED":
                status = DOCUMENT_ALREADY_USED;
                break;
            case "Msisdn.ALREADY_EXISTS":
                status = MSISDN_ALREADY_EXISTS;
                break;
            // Any code not listed, including codes the server adds later, lands here instead of
            // throwing as valueOf would.
            default:
                status = UNKNOWN;
                break;
        }
        return status;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
