package com.draroren.contentsync.api;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;

import retrofit2.Retrofit;

/**
 * Builds a new service on every call with the current server URL; the HTTP client is the one of
 * the content engine (timeouts from ContextInfo).
 */
public class SyncApi {

    public static SyncServices getServices() {
        // The URL is read on every call, so a server change applies to the next sync. Retrofit
        // rejects a base URL that does not end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ContextInfo.getInstance().getServerURL())
                .client(ContentApi.getClient())
                .build();
        return retrofit.create(SyncServices.class);
    }
}
