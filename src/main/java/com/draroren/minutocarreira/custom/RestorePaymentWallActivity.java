/*
 * A paywall restore screen that turns off store auto-login and shows the login options fragment
 * supplied by its base class.
 */
package com.draroren.minutocarreira.custom;

import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.initializer.ui.RestorePaymentWallBaseActivity;

public class RestorePaymentWallActivity extends RestorePaymentWallBaseActivity {
    @Override
    public boolean hasStoreAutoLogin() {
        return false;
    }

    @Override
    public Fragment getRestoreFragment() {
        return getLoginOptionsFragment();
    }
}
