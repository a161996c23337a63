package com.draroren.content.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps an Activity's base context so that its resources use the app's locale instead of the
 * device's. Used from attachBaseContext.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * A wrapper whose configuration carries the given locale; with a null locale the context's
     * own configuration is kept.
     */
    public static ContextWrapper wrap(Context context, Locale newLocale) {
        if (newLocale == null) {
            return new ContextWrapper(context);
        }
        // A copy is made so the configuration of the wrapped context itself is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        LocaleList localeList = new LocaleList(newLocale);
        // This also changes the process-wide default locale list, so formatting outside this
        // context follows newLocale too. LocaleList requires API 24.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
