/*
 * Builds a Retrofit client for the DrarorenB2cServices endpoints, with the OkHttp timeouts and
 * base URL read from ContextInfo and a Gson converter set up for the server's JSON.
 */
package com.draroren.minutocarreira.authenticated.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.BuildConfig;
import com.draroren.minutocarreira.initializer.sync.payload.receive.ContentShopPayload;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DrarorenB2cApi {


    /**
     * Each call builds a new OkHttpClient and Retrofit instance; the same server timeout, in
     * seconds, is used for connect, read and write.
     */
    public static DrarorenB2cServices getServices() {
        // This is a static, process-wide setting on HttpURLConnection.
        HttpURLConnection.setFollowRedirects(false);
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies and the tokens carried in the URL paths are only logged in
        // debug builds.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .readTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .writeTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        // Converters are tried in order, so String and primitive bodies go through the scalars
        // converter as plain text and all other types go through Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ContextInfo.getInstance().getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(okHttpClient)
                .build();
        return retrofit.create(DrarorenB2cServices.class);
    }


    private static Gson getGson() {
        // Maps Java field names to snake case, so a field contentId reads and writes the JSON key
        // content_id.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(ContentShopPayload.class, new ContentShopPayload.ContentShopPayloadDeserializer())
                .create();
    }
}
