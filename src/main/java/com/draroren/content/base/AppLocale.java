package com.draroren.content.base;

import java.util.Locale;

/**
 * The language settings of the app: the language and country of the UI, the locale name the server
 * expects in its requests, the date format and the currency symbol shown before prices.
 */
public class AppLocale {

    private final String language;
    private final String country;
    private final String serverLocale;
    private final String dateFormat;
    private final String currency;
    private final Locale locale;

    public AppLocale(String language, String country, String serverLocale, String dateFormat, String currency) {
        this.language = language;
        this.country = country;
        this.serverLocale = serverLocale;
        this.dateFormat = dateFormat;
        this.currency = currency;
        // Null language or country becomes an empty string, so the locale is never null. For
        // example, ("pt", null) gives a language-only Locale.
        this.locale = new Locale(language == null ? "" : language, country == null ? "" : country);
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The locale name sent to the server, e.g. "pt_BR".
     */
    public String getServerLocale() {
        // Kept apart from getLocale because the server's name need not match Locale.toString().
        return serverLocale;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The {@link Locale} of language and country.
     */
    public Locale getLocale() {
        return locale;
    }
}
