/*
 * Shared string constants naming the authentication actions and the document-type parameters that
 * go with an action.
 */
package com.draroren.flavor;

public class AuthenticationMethodsParams {

    // Action
    public static final String ACTION_EMAIL = "EMAIL";
    public static final String ACTION_MSISDN = "MSISDN";
    /**
     * The value has no underscore, unlike the constant name.
     */
    public static final String ACTION_MSISDN_VOUCHER = "MSISDNVOUCHER";
    public static final String ACTION_DOCUMENT = "DOCUMENT";
    public static final String ACTION_FACEBOOK = "FACEBOOK";
    public static final String ACTION_GOOGLE = "GOOGLE";
    public static final String ACTION_EXTERNAL = "EXTERNAL";

    // Action Params
    public static final String ACTION_PARAM_CPF = "CPF";
    public static final String ACTION_PARAM_CPF_CNPJ = "CPF_CNPJ";
    public static final String ACTION_PARAM_CNPJ = "CNPJ";
}
