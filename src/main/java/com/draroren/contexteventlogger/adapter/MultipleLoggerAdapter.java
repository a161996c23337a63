package com.draroren.contexteventlogger.adapter;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every event to each added adapter, in the order they were added. A failing adapter is
 * logged and skipped, so the others still get the event.
 */
public class MultipleLoggerAdapter extends LoggerAdapter {

    /**
     * Call order is insertion order, and an adapter added twice gets each event twice.
     */
    private final List<LoggerAdapter> loggers = new ArrayList<>();

    /**
     * Null adapters are ignored.
     */
    public void addLogger(LoggerAdapter logger) {
        if (logger != null) {
            loggers.add(logger);
        }
    }

    @Override
    public void logEvent(String event) {
        // With no adapters added, every event is dropped without notice.
        for (LoggerAdapter logger : loggers) {
            try {
                // Only Exception is caught; an Error stops the loop and reaches the caller.
                logger.logEvent(event);
            } catch (Exception e) {
                Log.e("TAG", "Logger " + logger.getClass().getSimpleName() + " failed on " + event, e);
            }
        }
    }

    @Override
    public void logEvent(String event, JSONObject jsonObject) {
        for (LoggerAdapter logger : loggers) {
            try {
                logger.logEvent(event, jsonObject);
            } catch (Exception e) {
                Log.e("TAG", "Logger " + logger.getClass().getSimpleName() + " failed on " + event, e);
            }
        }
    }
}
