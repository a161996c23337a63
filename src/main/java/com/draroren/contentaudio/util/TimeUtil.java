/*
 * Static helpers that convert between playback positions and percentages, and format millisecond
 * values as numbers or clock text in the app locale.
 */
package com.draroren.contentaudio.util;

import com.draroren.content.base.ContextInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Integer division rounds down: a length of 1,001 ms at 50% gives 50,050 / 100 = 500. The
     * values 0 and 100 return the exact ends.
     */
    public static long percentToMilliseconds(long episodeLength, int percent) {
        if (percent == 0) {
            return 0;
        } else if (percent == 100) {
            return episodeLength;
        } else {
            return (episodeLength * percent) / 100;
        }
    }

    /**
     * Rounds down: 45,999 ms of 60,000 gives 4,599,900 / 60,000 = 76. An episodeLength of 0 throws
     * ArithmeticException.
     */
    public static long millisecondsToPercent(long episodeLength, int milliseconds) {
        return (milliseconds * 100L) / episodeLength;
    }

    /**
     * Gives the seconds within the current minute: 125,000 ms is 125 s minus 120 s, giving "5".
     */
    public static String millisecondsToSeconds(long milliseconds) {
        return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Gives total minutes, not minutes within the hour: 3,900,000 ms gives "65".
     */
    public static String millisecondsToMinutes(long milliseconds) {
        return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds));
    }

    public static String millisecondsToHours(long milliseconds) {
        return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
                TimeUnit.MILLISECONDS.toHours(milliseconds));
    }

    /**
     * Formats the value as a UTC time of day, so 24 hours or more wraps around: 90,000,000 ms (25
     * h) shows "01:00:00".
     */
    public static String millisecondsTimeFormatted(long milliseconds) {
        Date date = new Date(milliseconds);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", ContextInfo.getInstance().getAppLocale().getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }
}
