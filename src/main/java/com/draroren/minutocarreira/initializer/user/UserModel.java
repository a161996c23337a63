/*
 * Reacts to a token change by resetting the services that depend on it. It flags the push device
 * preferences as changed and asks for a new push registration id. It then resets the security
 * manager's public key and initializes it again, restarts downloads, and turns on the flavor
 * theme. The Context kept from the constructor builds the push helpers afresh on each change.
 */
package com.draroren.minutocarreira.initializer.user;

import android.content.Context;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.UserManager;
import com.draroren.flavor.FlavorManager;
import com.draroren.minutocarreira.authenticated.push.PushNotificationRegister;
import com.draroren.minutocarreira.authenticated.push.prefs.PushDevicePreferences;

public class UserModel extends UserManager {

    protected Context context;

    public UserModel(Context context) {
        this.context = context;
    }

    @Override
    public void onTokenChanged(String myToken) {
        PushDevicePreferences preferences = new PushDevicePreferences(context);
        PushNotificationRegister pushNotificationRegister = new PushNotificationRegister(context);

        preferences.changed().put(true);
        pushNotificationRegister.createRegistrationId();

        // The key is reset before initialize runs, so initialize starts without the previous key.
        ContextInfo.getInstance().getSecurityManager().resetPublicKey();
        ContextInfo.getInstance().getSecurityManager().initialize();
        ContextInfo.getInstance().getDownloadManager().restartDownload();

        ((FlavorManager) ContextInfo.getInstance().getFlavorManager()).setUseTheme(true);
    }
}
