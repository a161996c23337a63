package com.draroren.contextinapp.api;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds a new service on every call with the current server URL; the HTTP client is the one of
 * the content engine (timeouts from ContextInfo).
 */
public class InAppApi {

    public static InAppServices getServices() {
        // Retrofit tries converters in the order added: Scalars handles plain String bodies, Gson
        // the rest. baseUrl must end with a slash or build throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ContextInfo.getInstance().getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(ContentApi.getGson()))
                .client(ContentApi.getClient())
                .build();
        return retrofit.create(InAppServices.class);
    }
}
