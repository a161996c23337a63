/*
 * Implements InAppRepository on top of InAppApi's Retrofit services. Each method wraps its
 * arguments in a request payload, adds the app identifier, device and language from ContextInfo,
 * enqueues the call asynchronously and returns a subject at once. The response payload class
 * handed to ServiceCallback fixes the type the subject emits. Nothing is kept between calls, and
 * the two cancel overloads share one request.
 */
package com.draroren.contextinapp.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.contextinapp.api.InAppApi;
import com.draroren.contextinapp.model.RestoreCheck;
import com.draroren.contextinapp.model.SubscriptionCheck;
import com.draroren.contextinapp.model.TransactionCheck;
import com.draroren.contextinapp.repository.InAppRepository;
import com.draroren.contextinapp.repository.payload.CancelSubscriptionPayload;
import com.draroren.contextinapp.repository.payload.CancelSubscriptionResponsePayload;
import com.draroren.contextinapp.repository.payload.ExternalAuthPayload;
import com.draroren.contextinapp.repository.payload.ExternalAuthResponsePayload;
import com.draroren.contextinapp.repository.payload.PlayStoreSubscriptionPayload;
import com.draroren.contextinapp.repository.payload.RestoreCheckResponsePayload;
import com.draroren.contextinapp.repository.payload.RestorePayload;
import com.draroren.contextinapp.repository.payload.SubscriptionCheckResponsePayload;
import com.draroren.contextinapp.repository.payload.SubscriptionPayload;
import com.draroren.contextinapp.repository.payload.SubscriptionResponsePayload;
import com.draroren.contextinapp.repository.payload.TransactionPayload;
import com.draroren.contextinapp.repository.payload.TransactionResponsePayload;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Every call fires its HTTP request at once and returns a PublishSubject that ServiceCallback
 * fills from the response payload of the given class, so callers must subscribe right away.
 */
public class ServiceInAppRepository implements InAppRepository {

    @Override
    public Observable<String> subscribeOnPlayStore(String token, String receipt, String productId, String purchaseToken, String developerPayload, String orderId) {
        // The subject is created before the request so the callback has a target. PublishSubject
        // does not replay, so a subscriber that arrives after the response misses the emitted
        // value.
        final PublishSubject<String> publishSubject = PublishSubject.create();
        // ContextInfo is read at call time, so a changed language or device takes effect from the
        // next request on.
        InAppApi.getServices().subscribeOnPlayStore(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new PlayStoreSubscriptionPayload(receipt, productId, purchaseToken, developerPayload, orderId))
                .enqueue(new ServiceCallback<>(publishSubject, SubscriptionResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<TransactionCheck> checkTransaction(String msisdn) {
        final PublishSubject<TransactionCheck> publishSubject = PublishSubject.create();
        // One of two calls without a user token, the other being requestExternalAuthURL. The
        // status check goes by phone number alone.
        InAppApi.getServices().checkTransaction(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                new TransactionPayload(msisdn))
                .enqueue(new ServiceCallback<>(publishSubject, TransactionResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<RestoreCheck> sendPinCodeForRestore(String token, String msisdn) {
        final PublishSubject<RestoreCheck> publishSubject = PublishSubject.create();
        // A null pinCode makes this the PIN request. restore sends the same RestorePayload, with
        // the PIN the user typed.
        InAppApi.getServices().sendPinCodeForRestore(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new RestorePayload(msisdn, null))
                .enqueue(new ServiceCallback<>(publishSubject, RestoreCheckResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<String> restore(String token, String msisdn, String pinCode) {
        final PublishSubject<String> publishSubject = PublishSubject.create();
        // Answered with SubscriptionResponsePayload, as both subscribe calls are. On success it
        // emits the new access token, and an answer without a token becomes an error.
        InAppApi.getServices().restore(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new RestorePayload(msisdn, pinCode))
                .enqueue(new ServiceCallback<>(publishSubject, SubscriptionResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<SubscriptionCheck> sendPinCodeForSubscription(String token, String msisdn, String code) {
        final PublishSubject<SubscriptionCheck> publishSubject = PublishSubject.create();
        // SubscriptionPayload takes code before msisdn, the reverse of this method's parameter
        // order. A null pinCode marks it as the PIN request.
        InAppApi.getServices().sendPinCodeForSubscription(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new SubscriptionPayload(code, msisdn, null))
                .enqueue(new ServiceCallback<>(publishSubject, SubscriptionCheckResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<String> subscribe(String token, String code, String msisdn, String pinCode) {
        final PublishSubject<String> publishSubject = PublishSubject.create();
        // Same payload shape as the PIN request, now carrying the PIN. Here the method's
        // parameters already come in code, msisdn, pinCode order.
        InAppApi.getServices().subscribe(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new SubscriptionPayload(code, msisdn, pinCode))
                .enqueue(new ServiceCallback<>(publishSubject, SubscriptionResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<String> requestExternalAuthURL(String msisdn, String code, String externalUrl) {
        final PublishSubject<String> publishSubject = PublishSubject.create();
        // No user token is sent. The request goes by phone number, item code and the external URL
        // the caller supplies.
        InAppApi.getServices().requestExternalAuthURL(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                new ExternalAuthPayload(msisdn, code, externalUrl))
                .enqueue(new ServiceCallback<>(publishSubject, ExternalAuthResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<Boolean> cancelSubscription(String token, String code) {
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();
        // The code is null when called from the one-argument overload. The emitted Boolean comes
        // from CancelSubscriptionResponsePayload.
        InAppApi.getServices().cancelSubscription(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(),
                token, new CancelSubscriptionPayload(code))
                .enqueue(new ServiceCallback<>(publishSubject, CancelSubscriptionResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<Boolean> cancelSubscription(String token) {
        // Delegates with a null code, so both cancels go through one request and one response
        // handler.
        return cancelSubscription(token, null);
    }
}
