/*
 * Sends the contact form to the remote API and bridges the asynchronous reply into an RxJava
 * Observable.
 */
package com.draroren.minutocarreira.authenticated.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.minutocarreira.authenticated.api.DrarorenB2cApi;
import com.draroren.minutocarreira.authenticated.repository.ContactUsRepository;
import com.draroren.minutocarreira.initializer.sync.payload.receive.ContactUsResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.ContactUsPayload;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServiceContactUsRepository implements ContactUsRepository {

    @Override
    public Observable<Boolean> contactUs(String accessToken, String name, String email, String message) {
        // A PublishSubject does not replay items, so a caller that subscribes after
        // ServiceCallback has pushed the result misses it; subscribe to the returned Observable
        // straight away.
        final PublishSubject<Boolean> listener = PublishSubject.create();
        // The request carries the app identifier, the fixed platform string android and the server
        // locale from ContextInfo, then the token and a ContactUsPayload body.
        DrarorenB2cApi.getServices().contactUs(
        		ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken,
                new ContactUsPayload(name, email, message))
        		.enqueue(new ServiceCallback<>(listener, ContactUsResponsePayload.class));
        return listener;
    }

}
