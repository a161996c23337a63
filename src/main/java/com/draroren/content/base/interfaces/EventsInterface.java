package com.draroren.content.base.interfaces;

import org.json.JSONObject;

/**
 * Event logging; A is the logger the app hands in at start (for example one that fans out to
 * several analytics back ends).
 */
public interface EventsInterface<A> {

    void initialize(A adapter);

    /**
     * Tracks an event that has no properties.
     */
    void trackEvent(String event);

    /**
     * The properties may be null.
     */
    void trackEvent(String event, JSONObject properties);
}
