/*
 * Declares the Retrofit endpoints for browsing, searching and reading content, marking a push as
 * read, redeeming vouchers and sending contact messages. Every path begins with the app id, device
 * type and language, followed by the user token, which sits either straight after them or after a
 * users or voucher segment. Each method returns a Call, so nothing is sent until the caller
 * executes or enqueues it. Bodies and responses go through the converters set up in
 * DrarorenB2cApi.
 */
package com.draroren.minutocarreira.authenticated.api;

import com.draroren.minutocarreira.initializer.sync.payload.receive.ContactUsResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.receive.ContentDetailsPayload;
import com.draroren.minutocarreira.initializer.sync.payload.receive.ContentsDetailsPayload;
import com.draroren.minutocarreira.initializer.sync.payload.receive.UsersPayload;
import com.draroren.minutocarreira.initializer.sync.payload.receive.VoucherResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.ContactUsPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.FeaturedPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.SearchQueryPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.VoucherPayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DrarorenB2cServices {

    // ------ CONTENTS EXPLORER ----- //

    @GET("{app}/{device}/{lang}/{token}/contents/{categoryId}")
    Call<ContentsDetailsPayload> getContentDetailsFromCategory(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Path("categoryId") int categoryId,
            @Query("page") int page, @Query("sort") int sort
    );

    /**
     * Although it marks the push as read, this is a GET; the push id is sent as a path segment
     * after the token.
     */
    @GET("{app}/{device}/{lang}/users/{token}/push/{pushId}/markasread")
    Call<UsersPayload> getPushMarkAsRead(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Path("pushId") String pushId
    );

    /**
     * Sends the FeaturedPayload as the JSON body and returns the same ContentsDetailsPayload shape
     * as the category and search lookups.
     */
    @POST("{app}/{device}/{lang}/{token}/contents/featured/filter")
    Call<ContentsDetailsPayload> getContentDetailsFromFeatured(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body FeaturedPayload featuredPayload
    );

    /**
     * The filter rule is inserted as a path segment, and Retrofit URL-encodes it by default, so a
     * rule holding a slash stays inside one segment.
     */
    @GET("{app}/{device}/{lang}/{token}/contents/filter/{filterRule}")
    Call<ContentsDetailsPayload> getContentDetailsFromFilter(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Path("filterRule") String filterRule
    );

    @POST("{app}/{device}/{lang}/{token}/contents/search/")
    Call<ContentsDetailsPayload> getContentDetailsFromSearch(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body SearchQueryPayload searchQueryPayload
    );

    // ------ CONTENTS DETAILS ----- //

    @GET("{app}/{device}/{lang}/{token}/contents/{contentId}/details")
    Call<ContentDetailsPayload> getContentDetails(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Path("contentId") int contentId
    );

    /**
     * redeem and contactUs take the token after a voucher or users segment rather than directly
     * after the language.
     */
    @POST("{app}/{device}/{lang}/voucher/{token}/redeem")
    Call<VoucherResponsePayload> redeem(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String idToken, @Body VoucherPayload voucherPayload
    );

    @POST("{app}/{device}/{lang}/users/{token}/contact/send")
    Call<ContactUsResponsePayload> contactUs(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String idToken, @Body ContactUsPayload contactUsPayload
    );
}
