package com.draroren.content.base.security;

import android.content.Context;

import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;
import com.draroren.content.base.preferences.StringPrefField;

/**
 * Private "SecurityPreferences" file: whether the device's public key is registered with the
 * server, the device id sent with it, and the DRM password as received (still encrypted with the
 * public key).
 */
public class SecurityPreferences extends SharedPreferencesHelper {

    public SecurityPreferences(Context context) {
        // With MODE_PRIVATE, only this app can read the file.
        super(context.getSharedPreferences("SecurityPreferences", Context.MODE_PRIVATE));
    }

    public BooleanPrefField publicKeySaved() {
        // This is false until set. Unset fields give their defaults here, never null.
        return booleanField("publicKeySaved", false);
    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");
    }

    public StringPrefField drmPassword() {
        // The value stays encrypted as it came from the server. Decrypting it needs the device's
        // private key.
        return stringField("drmPassword", "");
    }
}
