/*
 * Holds shared string constants for analytics: event names for content items, PDF/EPUB/audio
 * reader actions, subscriptions and sharing, plus the result and channel labels sent with
 * subscription events. Also holds an enum that maps the three EPUB reader themes to display
 * labels. It holds no logic or state beyond these fixed values.
 */
package com.draroren.content.base.utils;

public class EventUtils {

    /**
     * Item-level lifecycle events; the CONTENT_CLOSE and CONTENT_COMPLETE names further down are
     * separate strings, so the two sets are not interchangeable.
     */
    public static final String EVENT_ANALYTICS_OPEN_CONTENT_ITEM = "ITEM_OPEN";
    public static final String EVENT_ANALYTICS_CLOSE_CONTENT_ITEM = "ITEM_CLOSE";
    public static final String EVENT_ANALYTICS_COMPLETE_CONTENT_ITEM = "ITEM_COMPLETE";

    public static final String EVENT_ANALYTICS_CONTENT_PDF_BOOKMARK = "CONTENT_PDF_BOOKMARK";
    public static final String EVENT_ANALYTICS_CONTENT_PDF_NOTE = "CONTENT_PDF_NOTE";

    public static final String EVENT_ANALYTICS_CONTENT_EPUB_TTS = "CONTENT_EPUB_TTS";
    public static final String EVENT_ANALYTICS_CONTENT_EPUB_SETTINGS = "CONTENT_EPUB_SETTINGS";
    public static final String EVENT_ANALYTICS_CONTENT_EPUB_BOOKMARK = "CONTENT_EPUB_BOOKMARK";
    public static final String EVENT_ANALYTICS_CONTENT_EPUB_NOTE = "CONTENT_EPUB_NOTE";

    public static final String EVENT_ANALYTICS_CONTENT_AUDIO_RATE = "CONTENT_AUDIO_RATE";
    public static final String EVENT_ANALYTICS_CONTENT_AUDIO_TIMER = "CONTENT_AUDIO_TIMER";

    public static final String EVENT_ANALYTICS_CLOSE_CONTENT = "CONTENT_CLOSE";
    public static final String EVENT_ANALYTICS_COMPLETE_CONTENT = "CONTENT_COMPLETE";

    public static final String EVENT_ANALYTICS_SUBSCRIPTION_START = "SUBSCRIPTION_START";
    public static final String EVENT_ANALYTICS_SUBSCRIPTION_RESULT = "SUBSCRIPTION_RESULT";

    public static final String EVENT_ANALYTICS_SUBSCRIPTION_PINCODE_REQUEST = "SUBSCRIPTION_PINCODE_REQUEST";
    public static final String EVENT_ANALYTICS_SUBSCRIPTION_PINCODE_SUBMIT = "SUBSCRIPTION_PINCODE_SUBMIT";
    public static final String EVENT_ANALYTICS_SUBSCRIPTION_RESTORE_START = "SUBSCRIPTION_RESTORE_START";
    public static final String EVENT_ANALYTICS_SUBSCRIPTION_RESTORE_RESULT = "SUBSCRIPTION_RESTORE_RESULT";

    /**
     * Outcome values for a subscription attempt; these are lower-case, unlike the upper-case event
     * names.
     */
    public static final String SUBSCRIPTION_RESPONSE_ERROR = "failed";
    public static final String SUBSCRIPTION_RESPONSE_RESTORED = "restored";
    public static final String SUBSCRIPTION_RESPONSE_SUBSCRIBED = "subscribed";

    /**
     * Labels for how the subscription was obtained: app store, mobile operator or voucher.
     */
    public static final String SUBSCRIPTION_APPSTORE = "google";
    public static final String SUBSCRIPTION_MOBILE_OPERATOR = "mobileoperator";
    public static final String SUBSCRIPTION_VOUCHER = "voucher";

    public static final String EVENT_ANALYTICS_SHARE = "SHARE";


    /**
     * Each constant carries a fixed label; for example, READER_MODE_NIGHT.getName() returns
     * "Black" and READER_MODE_SEPIA.getName() returns "Sephia".
     */
    public enum EPUB_THEME {
        READER_MODE_DAY("White"),READER_MODE_NIGHT("Black"),READER_MODE_SEPIA("Sephia");

        /**
         * Set once in the constructor and never changed, so each theme's label is fixed.
         */
        private final String name;

        EPUB_THEME(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
