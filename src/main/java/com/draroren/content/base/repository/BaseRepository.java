/*
 * Declares the asynchronous calls for certificates, content URLs, push tokens and public-key
 * registration; each takes the user token and returns an rx Observable that delivers the result.
 */
package com.draroren.content.base.repository;

import com.draroren.content.base.model.CertificateModel;
import com.draroren.content.base.model.ContentUrl;
import com.draroren.content.base.model.DrmPassword;

import rx.Observable;

public interface BaseRepository {
    Observable<CertificateModel> sendCertificate(final String userToken, final int contentId);
    Observable<ContentUrl> getUrl(final String userToken, final int contentId, final String contentType);
    Observable<Boolean> setPushToken(final String userToken, final String pushToken);
    Observable<DrmPassword> setPublicKey(final String userToken, final String publicKey, final String deviceId);
}
