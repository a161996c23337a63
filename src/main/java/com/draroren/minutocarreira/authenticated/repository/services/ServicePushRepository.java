/*
 * Marks a push as read on the remote API and exposes the reply as an Observable of UserPush.
 */
package com.draroren.minutocarreira.authenticated.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.minutocarreira.authenticated.api.DrarorenB2cApi;
import com.draroren.minutocarreira.authenticated.repository.PushRepository;
import com.draroren.minutocarreira.authenticated.users.UserPush;
import com.draroren.minutocarreira.initializer.sync.payload.receive.UsersPayload;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServicePushRepository implements PushRepository {

    @Override
    public Observable<UserPush> getPushMarkAsRead(String accessToken, String pushId) {
        final PublishSubject<UserPush> listener = PublishSubject.create();
        // ServiceCallback is given UsersPayload as the response class and feeds the subject typed
        // UserPush; the leading arguments match the other service repositories.
        DrarorenB2cApi.getServices().getPushMarkAsRead(
                ContextInfo.getInstance().getAppIdentifier(),
                "android",
                ContextInfo.getInstance().getAppLocale().getServerLocale(),
                accessToken, pushId)
            .enqueue(new ServiceCallback<>(listener, UsersPayload.class));
        // Returned before the request completes, and PublishSubject does not replay, so subscribe
        // immediately.
        return listener;
    }

}
