/*
 * Holds the analytics event names passed to the events manager's trackEvent. ContentUtils sends
 * EVENT_ANALYTICS_OPEN_CONTENT whenever it builds a details or content intent.
 */
package com.draroren.minutocarreira.utils;

public class EventUtils {

    public static final String EVENT_ANALYTICS_OPEN_APP = "APP_OPEN";
    public static final String EVENT_ANALYTICS_CLOSE_APP = "APP_CLOSE";
    public static final String EVENT_ANALYTICS_ADD_CONTENT = "CONTENT_ADD";
    public static final String EVENT_ANALYTICS_ADD_FAVORITE = "FAVORITE_ADD";
    /**
     * Sent with an "idTaskReference" payload holding the task's getTaskId().
     */
    public static final String EVENT_ANALYTICS_OPEN_CONTENT = "CONTENT_OPEN";
    public static final String EVENT_ANALYTICS_SEARCH = "SEARCH";
    public static final String EVENT_ANALYTICS_SUBSCRIPTION_SCREEN = "SUBSCRIPTION_SCREEN";
}
