/*
 * Shows the phone subscription fragment for an InAppItem passed in the launching intent under
 * TARGET_IN_APP_ITEM. It returns RESULT_OK or RESULT_CANCELED to the caller, depending on the flag
 * given to onSuccess, and closes with a fade.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.os.Bundle;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.custom.StartActivity;

public class SubscribeActivity extends StartActivity {
    public static final String TARGET_IN_APP_ITEM = "inAppItem";

    protected InAppItem inAppItem;

    @Override
    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(TARGET_IN_APP_ITEM)) {
            inAppItem = extras.getParcelable(TARGET_IN_APP_ITEM);
        }
        super.injectExtras();
    }

    @Override
    protected void loadInitialFragment() {
        // With no item there is nothing to subscribe to, so the screen closes without setting a
        // result and tracks no event.
        if (inAppItem == null) {
            finish();
            return;
        }
        ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_SCREEN");
        onChangeLayout(SubscribeByPhoneFragment.newInstance(true, inAppItem), false);
    }

    @Override
    public void onSuccess(boolean success) {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
