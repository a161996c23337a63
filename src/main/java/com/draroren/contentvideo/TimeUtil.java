/*
 * Static helpers that convert between milliseconds and a percent of a content's length, and that
 * format a duration as hours, minutes and seconds. Numbers are formatted with the app's locale
 * from ContextInfo. millisecondsTimeFormatted builds on the three field helpers and pads each
 * field to two characters.
 */
package com.draroren.contentvideo;

import com.draroren.content.base.ContextInfo;

import java.util.concurrent.TimeUnit;

public class TimeUtil {

  private TimeUtil() {
    // static access
  }

  public static long percentToMilliseconds(long contentSizeInMilliseconds, int percent) {
    // A percent of 0 returns the whole length rather than 0. Example: 60000 ms at 25 percent gives
    // 15000.
    return percent == 0 ? contentSizeInMilliseconds : (contentSizeInMilliseconds * percent) / 100;
  }

  public static long millisecondsToPercent(long contentSizeInMilliseconds, int millisecondsWatched) {
    // 100L makes the product a long so it does not overflow int; 15000 of 60000 gives 25. A length
    // of 0 throws ArithmeticException.
    return (millisecondsWatched * 100L) / contentSizeInMilliseconds;
  }

  public static String millisecondsToSeconds(long milliseconds) {
    // Gives only the seconds left within the current minute. Example: 3725000 ms is 3725 s, minus
    // 62 * 60, which gives 5.
    return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
        TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
  }

  public static String millisecondsToMinutes(long milliseconds) {
    // Minutes left within the current hour: 3725000 ms is 62 minutes, minus 60, which gives 2.
    return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
        TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)));
  }

  /**
   * Hours are not wrapped, so 100 hours gives "100".
   */
  public static String millisecondsToHours(long milliseconds) {
    return String.format(ContextInfo.getInstance().getAppLocale().getLocale(), "%d",
        TimeUnit.MILLISECONDS.toHours(milliseconds));
  }

  public static String millisecondsTimeFormatted( long milliseconds) {
    // Each field shorter than two characters gets a leading "0", so 3725000 ms becomes "01:02:05".
    // Longer hour strings are kept as they are.
    return (millisecondsToHours(milliseconds).length() < 2 ? "0" + millisecondsToHours(milliseconds) : millisecondsToHours(milliseconds)) + ":"
        + (millisecondsToMinutes(milliseconds).length() < 2 ? "0" + millisecondsToMinutes(milliseconds) : millisecondsToMinutes(milliseconds)) + ":" +
        (millisecondsToSeconds(milliseconds).length() < 2 ? "0" + millisecondsToSeconds(milliseconds) : millisecondsToSeconds(milliseconds));

  }
}
