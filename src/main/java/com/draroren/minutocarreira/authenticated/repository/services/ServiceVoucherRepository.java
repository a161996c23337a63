/*
 * Redeems a voucher code against the remote API and delivers the VoucherAction through an
 * Observable.
 */
package com.draroren.minutocarreira.authenticated.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServiceCallback;
import com.draroren.minutocarreira.authenticated.api.DrarorenB2cApi;
import com.draroren.minutocarreira.authenticated.repository.VoucherRepository;
import com.draroren.minutocarreira.authenticated.voucher.VoucherAction;
import com.draroren.minutocarreira.initializer.sync.payload.receive.VoucherResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.VoucherPayload;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServiceVoucherRepository implements VoucherRepository {

    @Override
    public Observable<VoucherAction> redeem(String accessToken, String code) {
        final PublishSubject<VoucherAction> listener = PublishSubject.create();
        // Unlike the other service repositories, the second and third arguments come from
        // ContextInfo's getAppDevice() and getAppLanguage() rather than the literal android and
        // the server locale. The code travels in a VoucherPayload body, and the reply is read as
        // VoucherResponsePayload.
        DrarorenB2cApi.getServices().redeem(
        		ContextInfo.getInstance().getAppIdentifier(),
                ContextInfo.getInstance().getAppDevice(),
                ContextInfo.getInstance().getAppLanguage(),
                accessToken,
                new VoucherPayload(code))
        		.enqueue(new ServiceCallback<>(listener, VoucherResponsePayload.class));
        // Subscribe right away, because PublishSubject drops items emitted before a subscriber
        // joins.
        return listener;
    }

}
