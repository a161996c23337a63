/*
 * A start screen with MSISDN auto-login always on. Store auto-login is on unless the
 * disableAutoLoginUser preference is true.
 */
package com.draroren.minutocarreira.custom;

import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;

public class StartActivity extends StartBaseActivity {
    @Override
    public boolean hasStoreAutoLogin() {
        return !new AppPreferences(this).disableAutoLoginUser().get();
    }

    @Override
    public boolean hasMSISDNAutoLogin() {
        return true;
    }
}
