package com.draroren.contextinapp.repository;

import com.draroren.contextinapp.model.RestoreCheck;
import com.draroren.contextinapp.model.SubscriptionCheck;
import com.draroren.contextinapp.model.TransactionCheck;

import rx.Observable;

/**
 * Store and mobile operator subscription calls. Each call returns an Observable fed by one
 * asynchronous request; calls that change the user's plan emit the user's new access token.
 */
public interface InAppRepository {

    /**
     * Sends a Google Play purchase to the server, which checks it with the store.
     */
    Observable<String> subscribeOnPlayStore(final String token, final String receipt, final String productId,
                                            final String purchaseToken, final String developerPayload, final String orderId);

    /**
     * Status of the phone number's subscription with the operator, e.g. "SUBSCRIBED" or "NOTFOUND".
     */
    Observable<TransactionCheck> checkTransaction(final String msisdn);

    /**
     * This asks the server to send a PIN to msisdn for a restore and emits that PIN as a
     * RestoreCheck.
     */
    Observable<RestoreCheck> sendPinCodeForRestore(final String token, final String msisdn);

    /**
     * This confirms the restore with the PIN the user typed and emits the new access token.
     */
    Observable<String> restore(final String token, final String msisdn, final String pinCode);

    /**
     * This is the PIN request for subscribing msisdn to the item code; it emits the PIN as a
     * SubscriptionCheck.
     */
    Observable<SubscriptionCheck> sendPinCodeForSubscription(final String token, final String msisdn, final String code);

    /**
     * This confirms the subscription with the PIN and emits the new access token.
     */
    Observable<String> subscribe(final String token, final String code, final String msisdn, final String pinCode);

    /**
     * URL of the operator's page where the user confirms the subscription to the item code.
     */
    Observable<String> requestExternalAuthURL(final String msisdn, final String code, final String externalUrl);

    /**
     * This cancels the subscription to the given item code and emits whether the server cancelled
     * it.
     */
    Observable<Boolean> cancelSubscription(final String token, final String code);

    /**
     * Cancels the user's current subscription, whatever its item code.
     */
    Observable<Boolean> cancelSubscription(final String token);
}
