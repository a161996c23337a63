/*
 * Forwards named analytics events to an AppsFlyerLib instance, with or without attributes. The
 * attribute overload first copies the JSONObject into a plain map, because the AppsFlyerLib
 * logEvent call takes a Map of values. Both overloads write a debug line after sending, but only
 * when the base adapter's debug mode is on.
 */
package com.draroren.contexteventlogger.adapter;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLoggerAdapter extends LoggerAdapter {

    private final Context context;
    private final AppsFlyerLib logger;

    public AppsFlyerLoggerAdapter(Context context, AppsFlyerLib logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void logEvent(String s) {

        logger.logEvent(context, s, null);

        if (isDebugMode()){
            Log.d("TAG","Event " + s + " Handled");
        }
    }

    @Override
    public void logEvent(String s, JSONObject jsonObject) {

        // A null JSONObject drops the event entirely; it is not sent without attributes.
        if (jsonObject == null) {

            if (isDebugMode()){
                Log.e("TAG","extraInfo could not be bull");
            }

            return;
        }

        final Map<String, Object> eventList = new HashMap<String, Object>();

        final Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()){

            String key = iterator.next();

            try {
                // Each value is copied exactly as get returns it, so a nested JSONObject or
                // JSONArray stays unflattened. A key whose lookup throws is skipped, and the
                // remaining keys are still sent.
                eventList.put(key, jsonObject.get(key));
            } catch (JSONException e) {

                if (isDebugMode()){
                    Log.e("TAG","Error while setting event json "+e.getMessage());
                }

                e.printStackTrace();
            }
        }

        logger.logEvent(context, s, eventList);

        if (isDebugMode()){
            Log.d("TAG","Event " + s + " Handled");
        }
    }
}
