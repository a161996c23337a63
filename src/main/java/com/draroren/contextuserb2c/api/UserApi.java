package com.draroren.contextuserb2c.api;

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
        // ContextInfo must hold a server URL before the first call, because Retrofit rejects a
        // null or malformed base URL.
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
                .addConverterFactory(GsonConverterFactory.create(ContentApi.getGson()))
                .client(ContentApi.getClient())
                .build();
        // Retrofit requires a base URL whose path ends in '/', otherwise baseUrl throws before
        // this line.
        return retrofit.create(UserServices.class);
    }
}
