/*
 * Builds one event logger that fans out to several analytics adapters and hands it to the shared
 * events manager. Firebase is added only when Google Play services are available. The internal,
 * Facebook and AppsFlyer adapters are always added. AppsFlyer is initialized with a debug or
 * release key, started and given the app id before it is wrapped in its adapter.
 */
package com.draroren.minutocarreira.custom;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.draroren.content.base.ContextInfo;
import com.draroren.contexteventlogger.adapter.AppsFlyerLoggerAdapter;
import com.draroren.contexteventlogger.adapter.FacebookLoggerAdapter;
import com.draroren.contexteventlogger.adapter.FirebaseLoggerAdapter;
import com.draroren.contexteventlogger.adapter.MultipleLoggerAdapter;
import com.draroren.contexteventlogger.adapter.DrarorenLoggerAdapter;

public class LoggerPolicy {
    /**
     * Used instead of KEY_APPS_FLYER when the app is built debuggable.
     */
    private static final String KEY_APPS_FLYER_DEBUG = "YOUR_APPSFLYER_DEV_KEY";
    private static final String KEY_APPS_FLYER = "YOUR_APPSFLYER_DEV_KEY";

    private LoggerPolicy() {
        // Private constructor.
    }

    public static void initialize(Application application) {
        MultipleLoggerAdapter adapter = new MultipleLoggerAdapter();
        // Firebase is added only when the Play services check returns SUCCESS. Without it the
        // other three loggers still run.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application.getApplicationContext()) == ConnectionResult.SUCCESS) {
            adapter.addLogger(new FirebaseLoggerAdapter(application));
        }
        adapter.addLogger(new DrarorenLoggerAdapter());
        adapter.addLogger(new FacebookLoggerAdapter(application));
        // Calling initializeAppsFlyer here starts the AppsFlyer SDK as part of initialize.
        adapter.addLogger(initializeAppsFlyer(application));
        // The events manager receives the adapter only after every logger has been added.
        ContextInfo.getInstance().getEventsManager().initialize(adapter);
    }

    private static AppsFlyerLoggerAdapter initializeAppsFlyer(Application application) {
        // This tests the FLAG_DEBUGGABLE bit of the application flags to choose the debug key.
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            AppsFlyerLib.getInstance().init(KEY_APPS_FLYER_DEBUG, null, application.getApplicationContext());
        } else {
            AppsFlyerLib.getInstance().init(KEY_APPS_FLYER, null, application.getApplicationContext());
        }
        // start is called only after init has given the SDK its key.
        AppsFlyerLib.getInstance().start(application);
        AppsFlyerLib.getInstance().setAppId("com.draroren.minutocarreira");
        return new AppsFlyerLoggerAdapter(application, AppsFlyerLib.getInstance());
    }
}
