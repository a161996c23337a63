package com.draroren.contexteventlogger;

import com.draroren.content.base.interfaces.EventsInterface;
import com.draroren.contexteventlogger.adapter.LoggerAdapter;

import org.json.JSONObject;

/**
 * The app's events manager: hands tracked events to the adapter given at initialize. Events
 * tracked before that are dropped.
 */
public class EventLoggerModel implements EventsInterface<LoggerAdapter> {

    /**
     * Null until initialize; events tracked meanwhile are not queued.
     */
    private LoggerAdapter adapter;

    @Override
    public void initialize(LoggerAdapter adapter) {
        // Calling again replaces the adapter, and passing null stops tracking.
        this.adapter = adapter;
    }

    @Override
    public void trackEvent(String event) {
        if (adapter != null) {
            adapter.logEvent(event);
        }
    }

    /**
     * Properties may be null; how that is handled is up to each adapter.
     */
    @Override
    public void trackEvent(String event, JSONObject properties) {
        if (adapter != null) {
            adapter.logEvent(event, properties);
        }
    }
}
