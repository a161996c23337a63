/*
 * A restore screen that turns off store auto-login and shows the login options fragment supplied
 * by its base class.
 */
package com.draroren.minutocarreira.custom;

import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.initializer.ui.RestoreBaseActivity;

public class RestoreActivity extends RestoreBaseActivity {
    @Override
    public boolean hasStoreAutoLogin() {
        return false;
    }

    @Override
    public Fragment getRestoreFragment() {
        return getLoginOptionsFragment();
    }
}
