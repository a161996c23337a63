/*
 * Sends the stored push token to the backend for the logged-in user. createRegistrationId checks
 * the changed flag set by PushNotificationReceiver.onNewToken and the user's JWT. registerInBg
 * then posts the token on a background thread and clears the flag once the server returns true, so
 * a failed attempt is tried again on the next call.
 */
package com.draroren.minutocarreira.authenticated.push;

import android.content.Context;
import android.text.TextUtils;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.Repository;
import com.draroren.minutocarreira.authenticated.push.prefs.PushDevicePreferences;
import com.draroren.minutocarreira.custom.PushPolicy;
import com.draroren.minutocarreira.utils.TaskExecutor;

public class PushNotificationRegister {

    protected Context context;
    private PushDevicePreferences pushDevicePrefs;

    public PushNotificationRegister(Context context) {
        this.context = context;
    }

    public void createRegistrationId() {

        // Preferences are read afresh on every call and kept in the field for the background task
        // to use.
        pushDevicePrefs = new PushDevicePreferences(context);

        // With no stored token, PushPolicy.onNewToken is called with that empty or null value.
        if (TextUtils.isEmpty(pushDevicePrefs.tokenId().get())) {
            PushPolicy.onNewToken(pushDevicePrefs.tokenId().get(), context);
        }

        if (pushDevicePrefs.changed().get() &&
                ContextInfo.getInstance().getUserManager().getUser() != null
                && ContextInfo.getInstance().getUserManager().getUser().getToken() != null) {
            registerInBg(ContextInfo.getInstance().getUserManager().getUser().getToken());
        }
    }

    private void registerInBg(String jwt) {
        TaskExecutor.runInBackground(() -> {
            try {
                String devicePushToken = pushDevicePrefs.tokenId().get();
                if (devicePushToken != null && !devicePushToken.isEmpty()) {
                    Repository
                            .with()
                            .forBase()
                            .setPushToken(jwt, devicePushToken)
                            .onErrorReturn(throwable -> null)
                            .subscribe(aBoolean -> {
                                // Only an explicit true clears the flag; any other outcome leaves
                                // it set for another attempt.
                                if (aBoolean != null && aBoolean.equals(true)) {
                                    pushDevicePrefs.changed().put(false);
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
