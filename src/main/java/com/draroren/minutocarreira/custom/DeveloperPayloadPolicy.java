/*
 * Returns a new DeveloperPayload as JSON through Gson: {"environment":"apps"}.
 */
package com.draroren.minutocarreira.custom;

import com.google.gson.Gson;

public class DeveloperPayloadPolicy {
    public static String getDeveloperPayload() {
        return new Gson().toJson(new DeveloperPayload());
    }
}
