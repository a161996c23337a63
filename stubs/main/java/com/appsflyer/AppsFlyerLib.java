/*
 * Stand-in for AppsFlyer's attribution SDK (an ad-attribution service that is not rebuilt here):
 * it keeps the app id and key it is started with and writes each event to logcat.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String appId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * conversionListener is ignored; AppsFlyer's SDK calls it with attribution data.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Application application) {
        started = devKey != null;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, appId + " uninstall token " + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            Log.d(TAG, appId + " " + eventName + (eventValues == null ? "" : " " + eventValues));
        }
    }
}
