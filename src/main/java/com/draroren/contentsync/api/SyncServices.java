package com.draroren.contentsync.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The sync endpoint. The body is the JSON the app built and the answer is read raw, because the
 * class it is parsed into is chosen by the app at run time.
 */
public interface SyncServices {

    /**
     * Retrofit encodes each path value and throws when one is null. The user token travels in the
     * path.
     */
    @POST("{app}/{device}/{lang}/users/{token}/sync")
    Call<ResponseBody> sync(
            @Path("app") String appId, @Path("device") String deviceType, @Path("lang") String lang,
            @Path("token") String token, @Body RequestBody syncPayload
    );
}
