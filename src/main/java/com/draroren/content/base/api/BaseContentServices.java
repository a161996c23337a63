/*
 * Retrofit interface for four content-server endpoints; every path starts with the app, device and
 * language segments, filled from the first three arguments of each method. ContentApi.getServices
 * builds the implementation. Each method only returns a Call, and nothing is sent until the caller
 * executes or enqueues it.
 */
package com.draroren.content.base.api;

import com.draroren.content.base.repository.payload.CertificateResponsePayload;
import com.draroren.content.base.repository.payload.DownloadContentResponsePayload;
import com.draroren.content.base.repository.payload.PublicKeyPayload;
import com.draroren.content.base.repository.payload.PublicKeyResponsePayload;
import com.draroren.content.base.repository.payload.PushTokenPayload;
import com.draroren.content.base.repository.payload.PushTokenResponsePayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BaseContentServices {
    /**
     * The last argument is sent as the "device" query parameter, which is separate from the
     * {device} path segment. For example, contentId 12 gives
     * ".../users/{token}/content/12/download?device=" followed by the type value.
     */
    @GET("{app}/{device}/{lang}/users/{token}/content/{contentId}/download")
    Call<DownloadContentResponsePayload> getUrl(
            @Path("app") String apk,
            @Path("device") String device,
            @Path("lang") String lang,
            @Path("token") String token,
            @Path("contentId") int contentId,
            @Query("device") String type);

    /**
     * The payload is not a String or primitive, so it goes through the Gson converter and is
     * written as a snake_case JSON body.
     */
    @POST("{app}/{device}/{lang}/users/publickey/set")
    Call<PublicKeyResponsePayload> setPublicKey(
            @Path("app") String apk,
            @Path("device") String device,
            @Path("lang") String lang,
            @Body PublicKeyPayload payload);

    @POST("{app}/{device}/{lang}/users/pushtoken/set")
    Call<PushTokenResponsePayload> setPushToken(
            @Path("app") String apk,
            @Path("device") String device,
            @Path("lang") String lang,
            @Body PushTokenPayload payload);

    /**
     * This is a GET with no body. The token segment comes straight after the language, with no
     * "users" segment as in getUrl.
     */
    @GET("{app}/{device}/{lang}/{token}/contents/{taskReferenceId}/certificate")
    Call<CertificateResponsePayload> sendCertificate(
            @Path("app") String apk,
            @Path("device") String device,
            @Path("lang") String lang,
            @Path("token") String token,
            @Path("taskReferenceId") int taskReferenceId);
}
