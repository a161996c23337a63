package com.draroren.contentsync.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;

import retrofit2.Retrofit;

/**
 * Builds a new service on every call with the current server URL; the HTTP client is the one of
 * the content engine (timeouts from ContextInfo).
 */
public class SyncApi {

    public static SyncServices getServices() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ContextInfo.getInstance().getServerURL())
                .client(ContentApi.getClient())
                .build();
        return retrofit.create(SyncServices.class);
    }

    /**
     * Reads the answer: camelCase Java fields map to snake_case JSON unless a field names its key.
     */
    public static Gson getGson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }
}
