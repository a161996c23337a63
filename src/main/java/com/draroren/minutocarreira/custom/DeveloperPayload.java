/*
 * When serialized with Gson, each instance gives the JSON {"environment":"apps"}.
 */
package com.draroren.minutocarreira.custom;

public class DeveloperPayload {
    private final String environment = "apps";

    public DeveloperPayload() {
    }
}
