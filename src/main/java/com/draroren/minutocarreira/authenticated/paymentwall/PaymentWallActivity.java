/*
 * Shows a paywall screen with a single in-app item and runs the purchase or restore flow for it.
 * onCreate sets up the views and reads the launch extras. It then builds a one-page horizontal
 * list and starts store billing only when Google Play services are available. Results arrive
 * through the StoreBillingListener callbacks or through onActivityResult for the restore,
 * subscribe, sign-in and Play services request codes. Each success path ends in onSuccess, which
 * either launches a follow-up intent or returns RESULT_OK, then finishes. Between onStart and
 * onStop the activity also receives sync events from the application bus.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentsync.SyncEvent;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.storebilling.StoreBilling;
import com.draroren.contextinapp.storebilling.StoreBillingListener;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.PaymentWallPolicy;
import com.draroren.minutocarreira.custom.RestoreActivity;
import com.draroren.minutocarreira.initializer.ui.SubscribeActivity;
import com.draroren.minutocarreira.utils.ProgressBarView;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentWallActivity extends BaseActivity implements StoreBillingListener {

    /**
     * Request codes for startActivityForResult and the Play services error dialog. Their values
     * are distinct so the switch in onActivityResult can tell the results apart.
     */
    public static final int SUBSCRIBE_ACTIVITY_TAG = 58883;
    public static final int CONNECT_PLAY_SERVICES_TAG = 58885;

    /**
     * Key of a boolean launch extra; injectExtras copies it into isFreeConsume when present.
     */
    public static final String IS_FREE_COMSUME_EXTRA = "free_consume";
    public static final int RESTORE_ACTIVITY_TAG = 58882;
    public static final int RESTORE_SIGN_IN_ACTIVITY_TAG = 58884;

    /**
     * Stays null until Play services is confirmed available, so onDestroy and subscribe check it
     * before use.
     */
    private StoreBilling mStoreBilling;

    private RecyclerView mRecyclerView;
    private Button mRestoreButton;
    private ProgressBarView mProgressBar;
    private AppCompatTextView mPrivacyPolicyTextView;
    private AppCompatTextView mTermsTextView;

    /**
     * Key of an Intent extra that onSuccess starts in place of returning a result.
     */
    public static final String EXTRA_FINISH_INTENT = "EXTRA_FINISH_INTENT";
    /**
     * Defaults to true when the launch intent has no such extra.
     */
    protected boolean isFreeConsume = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls setContentView and looks up every view, so each later init step that touches a
        // view must run after it.
        initViews();

        injectExtras();

        initToolbar();

        initRecyclerView();

        initRestoreView();

        initButtonHandler();

        init();

        // Fires again whenever onCreate runs, including when the activity is recreated.
        ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_SCREEN");

    }

    private void initButtonHandler() {
        // Both links open WebViewActivity with a title and a flavor-specific URL with
        // "?app=android" appended. Each stops the paywall audio first.
        mPrivacyPolicyTextView.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.settings_item_privacy));
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getPrivacyPolicy() + "?app=android");
            stopPlayer();
            startActivity(intent);
        });

        mTermsTextView.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.settings_item_use_terms));
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
            stopPlayer();
            startActivity(intent);
        });
    }

    private void initRestoreView() {
        // Styles the restore button with the flavor's primary color, a darkened variant of it, and
        // the default corner radius.
        UiUtils.setCustomButtonShape(
                mRestoreButton,
                ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner));
        mRestoreButton.setOnClickListener(v -> {
            Intent launchIntent = new Intent(this, RestoreActivity.class);
            stopPlayer();
            // The result returns under RESTORE_ACTIVITY_TAG; only RESULT_OK leads to onSuccess.
            startActivityForResult(launchIntent, RESTORE_ACTIVITY_TAG);
        });
    }


    private boolean isValidUser() {
        // TextUtils.isEmpty treats a null email and "" the same, so either counts as not signed
        // in. The cast assumes the user manager holds a User.
        return !TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail());
    }

    private void init() {

        // The progress bar normally stays up until onStoreServiceInitialized hides it. On an
        // emulator-like device it is hidden right away. Without Play services it is hidden at
        // once, and any resolution dialog reports back under CONNECT_PLAY_SERVICES_TAG.
        if (isPlayServicesAvailable()) {
            // store
            mStoreBilling = StoreBilling.storeBillingFromActivity(this, this);

            // emulator
            if (isProbablyAnEmulator()) mProgressBar.hideProgressBar();
        } else {
            mProgressBar.hideProgressBar();
        }

    }

    /**
     * Heuristically detects whether the app is running on an emulator.
     *
     * @return true if the device looks like an emulator
     */
    private boolean isProbablyAnEmulator() {
        return android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || "QC_Reference_Phone".equals(android.os.Build.BOARD)
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. As a side effect, a user-resolvable error
     * shows Google's error dialog; any other error returns false silently.
     */
    private boolean isPlayServicesAvailable() {

        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        final int playServicesStatus = api.isGooglePlayServicesAvailable(this);

        if (playServicesStatus == ConnectionResult.SUCCESS)
            return true;

        if (api.isUserResolvableError(playServicesStatus)) {
            final Dialog dialog = api.getErrorDialog(this, playServicesStatus, CONNECT_PLAY_SERVICES_TAG);
            dialog.show();
        }

        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every finish path, including onSuccess and the close button,
        // fades out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Billing is created only on the Play services path, so it may be absent here.
        if (mStoreBilling != null) {
            mStoreBilling.onDestroy();
        }
        stopPlayer();
    }

    @Override
    public void setOverridePendingTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void stopPlayer() {
        PaymentWallPolicy.finishAudioService(this);
    }

    /**
     * Hides the bar that subscribe showed, toasts, then leaves through onSuccess; the restore
     * callback below follows the same steps with its own text.
     */
    @Override
    public void onStoreBillingSuccess(final InAppItem item) {
        // update UX
        mProgressBar.hideProgressBar();

        // show toast
        showMessage(getString(R.string.subscription_buy_success));

        onSuccess();
    }

    @Override
    public void onStoreRestoreSuccess(final InAppItem item) {
        // update UX
        mProgressBar.hideProgressBar();

        // show toast
        showMessage(getString(R.string.subscription_restore_success));

        onSuccess();
    }

    @Override
    public void onStoreRestoreError(final String message) {
        // Restore failures reuse the billing error handling. Because showMessage ignores null or
        // empty text, an error without a message only hides the progress bar.
        onStoreBillingError(message);
    }

    @Override
    public void onStoreBillingError(final String message) {
        // update UX
        mProgressBar.hideProgressBar();

        // show toast
        showMessage(message);
    }

    @Override
    public void onStoreServiceInitialized() {
        // Normal end of the loading state when billing was started in init or onActivityResult.
        mProgressBar.hideProgressBar();
    }

    @Override
    public void onStoreServiceDisconnected() {
        // nothing to do
    }

    @Override
    public void isTrialModeAvailable(final boolean available) {
        // Only true is stored, so a later false report never clears a stored trial flag.
        if (available) {
            new AppPreferences(this).isTrialEnabled().put(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESTORE_ACTIVITY_TAG:
                if (resultCode == RESULT_OK) {
                    onSuccess();
                }
                break;
            case SUBSCRIBE_ACTIVITY_TAG:
                if (resultCode == RESULT_OK) {
                    onSuccess();
                }
                break;
            // Checked whatever the result code. With no email the screen closes without a result.
            case RESTORE_SIGN_IN_ACTIVITY_TAG:
                if (!isValidUser()) {
                    finish();
                    break;
                }
                // A FREEMIUM plan starts billing so the user can still buy. A null plan or any
                // other type is treated as already entitled and goes to onSuccess.
                if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan() != null &&
                        ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM)) {
                    // store
                    mStoreBilling = StoreBilling.storeBillingFromActivity(this, this);
                } else {
                    onSuccess();
                }
                break;
            case CONNECT_PLAY_SERVICES_TAG:
                // Re-checks after the dialog closes, which can show the dialog again if the error
                // is still resolvable.
                if (isPlayServicesAvailable()) {
                    mStoreBilling = StoreBilling.storeBillingFromActivity(this, this);
                } else {
                    mProgressBar.hideProgressBar();
                }
                break;
        }
    }

    protected void subscribe(final InAppItem item) {

        // The store name is compared case-insensitively, so "Google" also takes the in-app billing
        // path. If billing was never created, the tap does nothing.
        if (item.getStore().toLowerCase().equals("google")) {
            if (mStoreBilling != null) {
                mProgressBar.showProgressBar();
                mStoreBilling.buyItem(item);
            }
        } else {
            // Items from other stores go to SubscribeActivity under the "inAppItem" extra, and
            // RESULT_OK comes back under SUBSCRIBE_ACTIVITY_TAG.
            Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
            subscribeIntent.putExtra("inAppItem", item);
            startActivityForResult(subscribeIntent, SUBSCRIBE_ACTIVITY_TAG);
        }
    }


    private void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable d = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same close icon resource.
        d.mutate();
        d.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(d);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));
        // The close icon stops the audio and finishes without setting a result.
        toolbar.setNavigationOnClickListener(view -> {
            stopPlayer();
            finish();
        });
    }


    private void initViews() {
        setContentView(R.layout.activity_paymentwall);
        mRecyclerView = findViewById(R.id.list);
        mRestoreButton = findViewById(R.id.restore_btn);
        mProgressBar = findViewById(R.id.progress_bar);
        mPrivacyPolicyTextView = findViewById(R.id.privacy_policy);
        mTermsTextView = findViewById(R.id.terms);
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // The default of isFreeConsume is overwritten only when the key is actually present.
        if (extras != null) {
            if (extras.containsKey(IS_FREE_COMSUME_EXTRA)) {
                isFreeConsume = extras.getBoolean(IS_FREE_COMSUME_EXTRA);
            }
        }
    }

    private void initRecyclerView() {

        // Prefers the trial item. Otherwise it takes the first active item whose store is "google"
        // in any case.
        InAppItem inAppItemToShow = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();

        if (inAppItemToShow == null ) {
            for (InAppItem item : ((InAppManager)ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
                String store = item.getStore();
                if (store.toLowerCase().equals("google")) {
                    inAppItemToShow = item;
                    break;
                }
            }
        }
        if (inAppItemToShow == null) {
            // With nothing to show the screen backs out. The list is left without an adapter,
            // while the rest of onCreate still runs.
            onBackPressed();
            return;
        }

        List<InAppItem> receivedList = new ArrayList<>();
        receivedList.add(inAppItemToShow);

        Map<String, List<InAppItem>> packageInApps = new HashMap<>();
        List<String> keys = new ArrayList<>();

        for (InAppItem item : receivedList) {

            // Adds the key only on first use, so "DEFAULT" appears once in keys however many items
            // follow. With one item the result is keys ["DEFAULT"] and a map of "DEFAULT" to
            // [item], giving a single page.
            if (packageInApps.get("DEFAULT") == null) {
                packageInApps.put("DEFAULT", new ArrayList<>());
                keys.add("DEFAULT");
            }

            packageInApps.get("DEFAULT").add(item);


        }


        LayoutAnimationController animationSlideInRight = AnimationUtils.loadLayoutAnimation(mRecyclerView.getContext(), R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(animationSlideInRight);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
            }
        });
        mRecyclerView.setHasFixedSize(true);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false) {
            @Override
            public boolean checkLayoutParams(final RecyclerView.LayoutParams lp) {
                // force each item in the horizontal recycler to take the whole device's screen width
                lp.width = this.getWidth();
                // Returning true accepts the widened params as valid, so the adapter's views are
                // laid out at full width.
                return true;
            }
        });
        mRecyclerView.setAdapter(new PaymentWallInAppRecyclerAdapter(
                this,
                keys,
                packageInApps,
                getPrimaryColor(),
                getSecondaryColor(),
                getTertiaryColor()));

        // The list stays hidden for 500 ms, then is shown by a Handler on the main looper that
        // onCreate runs on.
        mRecyclerView.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(() -> mRecyclerView.setVisibility(View.VISIBLE), 500);

    }


    @Override
    public void initCompleted() {
        // nothing to do
    }

    public void onSuccess() {

        // When the caller passes a finish intent, it is started and no result is set, so the
        // caller sees the default RESULT_CANCELED. Otherwise the caller gets RESULT_OK.
        if (getIntent() != null && getIntent( ).hasExtra( EXTRA_FINISH_INTENT )
                && getIntent( ).getParcelableExtra(EXTRA_FINISH_INTENT) != null) {

            startActivity((Intent) getIntent( ).getParcelableExtra(EXTRA_FINISH_INTENT));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /* ************************************************
                            HELPER
     * ***********************************************/

    protected void showMessage(final String message) {
        // Posts to the UI thread so it can be called from any thread. Null or empty messages show
        // no toast.
        runOnUiThread(() -> {
            if (message != null && !message.isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so sync events are only delivered
        // while the activity is started.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        // Ignores events that fail or arrive while the activity is finishing.
        if (!isFinishing() && event.isOk()) checkSync();
    }

}
