/*
 * Builds the Retrofit implementation of BaseContentServices. getServices combines the server URL
 * from the ContextInfo singleton, a scalars converter, a snake_case Gson converter and the OkHttp
 * client from getClient. Each call creates a new client, Gson and Retrofit instance, so server URL
 * and timeout are read from ContextInfo at that moment rather than cached.
 */
package com.draroren.content.base.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.content.base.BuildConfig;
import com.draroren.content.base.ContextInfo;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ContentApi {
    public static OkHttpClient getClient() {
        // This static flag applies process-wide to HttpURLConnection instances, not just to this
        // client.
        HttpURLConnection.setFollowRedirects(false);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Request URLs and bodies carry user tokens, so they are only logged in debug builds
        httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // The same server timeout, in seconds, is applied to the connect, read and write phases. A
        // value of 30 lets each phase wait up to 30 s.
        return new OkHttpClient.Builder()
                .connectTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .readTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .writeTimeout(ContextInfo.getInstance().getServerTimeout(), TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    public static BaseContentServices getServices() {
        // Retrofit tries converter factories in the order they are added, so String and primitive
        // bodies go to the scalars converter and everything else to Gson. Retrofit also rejects a
        // base URL that does not end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ContextInfo.getInstance().getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(getClient())
                .build();
        return retrofit.create(BaseContentServices.class);
    }

    public static Gson getGson() {
        // A field named taskReferenceId maps to the JSON key task_reference_id.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }
}
