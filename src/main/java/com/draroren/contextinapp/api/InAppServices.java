/*
 * Declares the Retrofit calls that InAppApi turns into a service against the current server URL:
 * one Play Store subscribe call, the mobile operator flows and a cancel call for any store. Each
 * method only returns a Call, which sends nothing until it is executed or enqueued. Each @Path
 * argument fills the segment of the same name in the address, and each @Body object goes out as
 * JSON through the Gson converter that InAppApi registers. All calls are POST requests, and every
 * path ends below the inapp segment.
 */
package com.draroren.contextinapp.api;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Subscription endpoints. Every path begins with the app id, device type and language segments;
 * calls for a known user carry its token in the path, and phone numbers travel in the body.
 */
public interface InAppServices {

    // ------ STORE ----- //

    @POST("{app}/{device}/{lang}/inapp/{token}/store/subscribe")
    Call<SubscriptionResponsePayload> subscribeOnPlayStore(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body PlayStoreSubscriptionPayload payload
    );

    // ------ MOBILE OPERATOR ----- //

    @POST("{app}/{device}/{lang}/inapp/mobileoperator/check")
    Call<TransactionResponsePayload> checkTransaction(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Body TransactionPayload payload
    );

    /**
     * First step of a restore, paired with restore below. Both post the same RestorePayload type
     * under the same user token.
     */
    @POST("{app}/{device}/{lang}/inapp/{token}/mobileoperator/restore/pincode")
    Call<RestoreCheckResponsePayload> sendPinCodeForRestore(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body RestorePayload payload
    );

    /**
     * Second step of a restore; it answers with SubscriptionResponsePayload, the same type that
     * the store and operator subscribe calls return.
     */
    @POST("{app}/{device}/{lang}/inapp/{token}/mobileoperator/restore")
    Call<SubscriptionResponsePayload> restore(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body RestorePayload payload
    );

    /**
     * First step of an operator subscription by PIN, paired with subscribe below. Both post a
     * SubscriptionPayload under the user token.
     */
    @POST("{app}/{device}/{lang}/inapp/{token}/mobileoperator/subscribe/pincode")
    Call<SubscriptionCheckResponsePayload> sendPinCodeForSubscription(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body SubscriptionPayload payload
    );

    /**
     * Second step of an operator subscription by PIN; its answer has the same type as a restore or
     * a Play Store subscription.
     */
    @POST("{app}/{device}/{lang}/inapp/{token}/mobileoperator/subscribe")
    Call<SubscriptionResponsePayload> subscribe(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body SubscriptionPayload payload
    );

    /**
     * Like checkTransaction, it has no token segment, so the request carries no user token in its
     * path.
     */
    @POST("{app}/{device}/{lang}/inapp/mobileoperator/external")
    Call<ExternalAuthResponsePayload> requestExternalAuthURL(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Body ExternalAuthPayload payload
    );

    // ------ ANY STORE ----- //

    @POST("{app}/{device}/{lang}/inapp/{token}/subscription/cancel")
    Call<CancelSubscriptionResponsePayload> cancelSubscription(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body CancelSubscriptionPayload payload
    );
}
