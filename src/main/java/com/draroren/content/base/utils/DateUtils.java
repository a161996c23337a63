package com.draroren.content.base.utils;

import android.text.TextUtils;

import com.draroren.content.base.AppLocale;
import com.draroren.content.base.ContextInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between dates and the strings the server sends and receives, ISO 8601 in UTC such
 * as "2021-03-04T15:06:07.000Z", and the date text shown to the user.
 */
public class DateUtils {

    /**
     * The form dates are written in.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * The forms accepted when reading; a string without a zone is taken as UTC.
     */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final String DEFAULT_DISPLAY_FORMAT = "dd/MM/yyyy";

    private DateUtils() {
    }

    /**
     * The date of a server string, or null for a null, empty or unreadable string.
     */
    public static Date getDateFromString(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // Surrounding whitespace is dropped first, because the strict parse would reject it.
        String value = date.trim();
        // The order matters. parse() only needs a prefix of the string to match, so a short form
        // such as "yyyy-MM-dd" tried first would accept a full timestamp and drop its time. The
        // most detailed forms come first.
        for (String format : PARSE_FORMATS) {
            // A new parser is made for each attempt because SimpleDateFormat keeps state and is
            // not thread-safe. Locale.US makes the digits and separators read the same whatever
            // the device locale.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // UTC applies only to the forms without a zone. For the XXX forms the offset in the
            // string decides.
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            parser.setLenient(false);
            try {
                return parser.parse(value);
            } catch (ParseException ignored) {
                // next format
            }
        }
        return null;
    }

    /**
     * The time in milliseconds of a server string, or 0 when it cannot be read.
     */
    public static long getLongFromDateString(String date) {
        Date parsed = getDateFromString(date);
        // A result of 0 stands for an unreadable string as well as for the epoch itself.
        return parsed == null ? 0L : parsed.getTime();
    }

    /**
     * The server string of a date, or null for a null date.
     */
    public static String getStringFromDate(Date date) {
        if (date == null) {
            return null;
        }
        // In UTC the XXX pattern writes "Z", giving for example "2021-03-04T15:06:07.000Z", which
        // the first parse form reads back.
        SimpleDateFormat formatter = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * The server string of a time in milliseconds.
     */
    public static String getStringFromLong(long time) {
        return getStringFromDate(new Date(time));
    }

    /**
     * The date as shown to the user, in the app locale's date format (e.g. "dd/MM/yyyy"); an empty
     * string for a null date.
     */
    public static String getDateFormatAsString(Date date) {
        if (date == null) {
            return "";
        }
        String pattern = DEFAULT_DISPLAY_FORMAT;
        // The device locale and the default pattern apply when there is no ContextInfo or no app
        // locale.
        Locale locale = Locale.getDefault();
        ContextInfo contextInfo = ContextInfo.getInstance();
        AppLocale appLocale = contextInfo == null ? null : contextInfo.getAppLocale();
        if (appLocale != null) {
            if (!TextUtils.isEmpty(appLocale.getDateFormat())) {
                pattern = appLocale.getDateFormat();
            }
            // The app locale's Locale replaces the device one even when its date format is empty
            // and the default pattern is kept.
            locale = appLocale.getLocale();
        }
        // No time zone is set, so the date is shown in the device's zone, unlike the server
        // strings, which are in UTC.
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
