package com.draroren.contextuserb2c.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.api.ContentApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds a new UserServices on every call; nothing is cached here. The HTTP client (timeouts and
 * logging) is the one ContentApi builds for the content services.
 */
public class UserApi {

    /**
     * Services on the app backend, at the server URL held by ContextInfo.
     */
    public static UserServices getServices() {
        return getServices(ContextInfo.getInstance().getServerURL());
    }

    /**
     * Services on the given base URL. Used for the carrier portal's header enrichment request
     * (getMsisdn), whose URL is passed in by the caller instead of the app backend's.
     */
    public static UserServices getServices(String baseUrl) {
        // The scalars converter is registered first, so String and primitive bodies are handled
        // before Gson sees them.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(ContentApi.getClient())
                .build();
        return retrofit.create(UserServices.class);
    }

    /**
     * Maps camelCase Java fields to snake_case JSON; the payloads name most keys explicitly with
     * SerializedName.
     */
    private static Gson getGson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }
}
