/*
 * Implements BaseRepository over the ContentApi service interface. Each method creates a
 * PublishSubject and starts the matching service call with the app identifier, device and language
 * read from ContextInfo. It then enqueues that call with a ServiceCallback built from the subject
 * and a response payload class. The subject is returned at once, before the call finishes.
 */
package com.draroren.content.base.repository.services;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;
import com.draroren.content.base.model.CertificateModel;
import com.draroren.content.base.model.ContentUrl;
import com.draroren.content.base.model.DrmPassword;
import com.draroren.content.base.repository.BaseRepository;
import com.draroren.content.base.repository.payload.CertificateResponsePayload;
import com.draroren.content.base.repository.payload.DownloadContentResponsePayload;
import com.draroren.content.base.repository.payload.PublicKeyPayload;
import com.draroren.content.base.repository.payload.PublicKeyResponsePayload;
import com.draroren.content.base.repository.payload.PushTokenPayload;
import com.draroren.content.base.repository.payload.PushTokenResponsePayload;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ServiceBaseRepository  implements BaseRepository {

    public ServiceBaseRepository() {

    }

    /**
     * A PublishSubject passes on only events emitted after subscription, so callers need to
     * subscribe right away or may miss the result.
     */
    public Observable<CertificateModel> sendCertificate(final String userToken, final int contentId) {
        final PublishSubject<CertificateModel> publishSubject = PublishSubject.create();
        ContentApi.getServices().sendCertificate(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), userToken, contentId)
                .enqueue(new ServiceCallback<>(publishSubject, CertificateResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<ContentUrl> getUrl(String userToken, int contentId, String contentType) {
        final PublishSubject<ContentUrl> publishSubject = PublishSubject.create();
        ContentApi.getServices().getUrl(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), userToken, contentId, contentType)
                .enqueue(new ServiceCallback<>(publishSubject, DownloadContentResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<Boolean> setPushToken(String userToken, String pushToken) {
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();
        // PushTokenPayload takes the push token before the user token, the reverse of this
        // method's parameter order.
        ContentApi.getServices().setPushToken(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), new PushTokenPayload(pushToken, userToken))
                .enqueue(new ServiceCallback<>(publishSubject, PushTokenResponsePayload.class));
        return publishSubject;
    }

    @Override
    public Observable<DrmPassword> setPublicKey(String userToken, String publicKey, String deviceId) {
        final PublishSubject<DrmPassword> publishSubject = PublishSubject.create();
        // PublicKeyPayload's argument order is user token, device id, public key, which differs
        // from this method's parameters; swapping them would still compile since all three are
        // Strings.
        ContentApi.getServices().setPublicKey(ContextInfo.getInstance().getAppIdentifier(), ContextInfo.getInstance().getAppDevice(), ContextInfo.getInstance().getAppLanguage(), new PublicKeyPayload(userToken, deviceId, publicKey))
                .enqueue(new ServiceCallback<>(publishSubject, PublicKeyResponsePayload.class));
        return publishSubject;
    }
}
