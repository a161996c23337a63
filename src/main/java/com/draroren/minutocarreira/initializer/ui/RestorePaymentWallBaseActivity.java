/*
 * Runs a subscription restore behind a connectivity check. onCreate shows a long toast and closes
 * the screen when no network is connected. Otherwise a fragment supplied by the subclass is shown,
 * and once the store billing service is initialized a subscription restore is requested. A
 * successful restore shows a toast and calls onSuccess(true). onSuccess starts a forwarded finish
 * intent if the launching intent holds a valid one, or opens the user plan screen for a result.
 * Returning from that screen closes this one with RESULT_OK. Each exit uses the fade transition in
 * finish.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.draroren.content.base.utils.AppUtils;
import com.draroren.contextinapp.billing.IN_APP_TYPE;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

public abstract class RestorePaymentWallBaseActivity extends StartActivity {
    public static final String EXTRA_FINISH_INTENT = "EXTRA_FINISH_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run before this check, so any setup it does also happens when
        // the screen closes at once.
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_freemium_end_no_internet, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void loadInitialFragment() {
        onChangeLayout(getRestoreFragment(), false);
    }

    public abstract Fragment getRestoreFragment();

    @Override
    public void onSuccess(boolean moveToHomeAsAuthenticatedUser) {
        // Example: when the screen is launched with EXTRA_FINISH_INTENT naming an activity of this
        // app, that activity starts and this one finishes. With no such extra and true,
        // UserPlanActivity opens with request code USER_PLAN_ACTIVITY_TAG. With false, the caller
        // gets RESULT_CANCELED.
        Intent finishIntent = getFinishIntent();
        if (finishIntent != null) {
            startActivity(finishIntent);
            finish();
        } else {
            if (moveToHomeAsAuthenticatedUser) {
                startActivityForResult(new Intent(this, UserPlanActivity.class), UserPlanActivity.USER_PLAN_ACTIVITY_TAG);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Gives null when the extra is missing, fails to unparcel, resolves to no activity, or
     * resolves to another package. A returned intent has its read, write, persistable and prefix
     * URI grant flags removed.
     */
    private Intent getFinishIntent() {
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_FINISH_INTENT)) {
            return null;
        }
        Intent finishIntent = getIntent().getParcelableExtra(EXTRA_FINISH_INTENT);
        if (finishIntent == null) {
            return null;
        }
        ComponentName component = finishIntent.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        finishIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        return finishIntent;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStoreServiceInitialized() {
        if (null != storeBilling) {
            showProgressBar();
            storeBilling.restore(IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION);
        }
    }

    @Override
    public void onStoreRestoreSuccess(InAppItem inAppItem) {
        hideProgressBar();
        Toast.makeText(this, getString(R.string.subscription_restore_success), Toast.LENGTH_SHORT).show();
        onSuccess(true);
    }

    @Override
    public void onStoreRestoreError(String msg) {
        // The message goes to the inherited onError with no throwable. The progress bar shown when
        // the restore started is not hidden here.
        onError(null, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // returned from the user plan screen
            case UserPlanActivity.USER_PLAN_ACTIVITY_TAG:
                setResult(RESULT_OK);
                finish();
                break;
            // returned from the restore purchases dialog
            case PaymentWallActivity.RESTORE_ACTIVITY_TAG:
                // A restore dialog result other than RESULT_OK leaves this screen open and sets no
                // result.
                if (resultCode == RESULT_OK) {
                    onSuccess(true);
                }
                break;

            default:
                break;
        }
    }
}
