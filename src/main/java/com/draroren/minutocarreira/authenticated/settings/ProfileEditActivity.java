/*
 * Lets the signed-in user change their display name. When initCompleted runs, the stored user is
 * loaded, its encrypted name is decrypted to prefill the field and pick the header title, and the
 * save path is wired to sendSaveUser. A save goes ahead only when the text differs from the
 * decrypted stored name and the network is up. It then asks for confirmation, sends changeProfile
 * with the user's token, runs a sync and closes with RESULT_OK. The progress bar is shared state:
 * it is shown before the dialog, and hidden on cancel, on error and in finish.
 */
package com.draroren.minutocarreira.authenticated.settings;

import android.accounts.NetworkErrorException;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.DialogUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contentsync.SyncEvent;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.ProgressBarView;

import rx.functions.Action1;

public class ProfileEditActivity extends BaseActivity {

    private AppCompatTextView mTextViewSave;
    private ProgressBarView mProgressBar;
    private AppCompatEditText mEditTextUserName;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private User mUser;

    /**
     * Binds the layout and view fields before the base-class onCreate, so they are already set if
     * anything reached from it touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops early when no user is stored. In that case fetchUser has already shown an error and
     * called finish, so no view setup runs against a null mUser.
     */
    @Override
    public void initCompleted() {
        fetchUser();
        if (mUser == null) {
            return;
        }
        initToolbar();

        ImageUtil.setCursorColor(mEditTextUserName, ContextCompat.getColor(this, R.color.default_tertiary_color));

        configUserName();
        configValidationPolicy();

        mProgressBar.hideProgressBar();
    }

    /**
     * Hides the progress bar on every exit through finish, including the toolbar close button and
     * the success callbacks, and replaces the default transition with a fade.
     */
    @Override
    public void finish() {
        mProgressBar.hideProgressBar();
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initViews() {
        setContentView(R.layout.activity_profile_edit);

        mTextViewSave = findViewById(R.id.send);
        mProgressBar = findViewById(R.id.profile_edit_progressbar);
        mEditTextUserName = findViewById(R.id.profile_edit_edittext_user_name);
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.profile_edit_toolbar);
        // Cleared so the toolbar itself shows no title; the header text is set on the collapsing
        // layout in configUserName.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable cancelDrawable = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the colour filter does not tint other uses
        // of the same close icon resource.
        cancelDrawable.mutate();
        cancelDrawable.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color),
            PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(cancelDrawable);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void configValidationPolicy() {
        // sendSaveUser is the action passed to ValidationPolicy.validateFullName together with the
        // name field and the save view.
        ValidationPolicy.validateFullName(mEditTextUserName, mTextViewSave, this::sendSaveUser);
    }

    private void configUserName() {
        // The stored name is encrypted, so it is decrypted here. An empty result selects the
        // register title and leaves the field untouched; otherwise the edit title is used and the
        // field is prefilled.
        String name = ContextInfo.getInstance().getSecurityManager().decryptAsymData(mUser.getName());

        if (TextUtils.isEmpty(name)) {
            mCollapsingToolbarLayout.setTitle(getString(R.string.profile_register_title));
        } else {
            mCollapsingToolbarLayout.setTitle(getString(R.string.profile_edit_title));
            mEditTextUserName.setText(name);
        }

        mEditTextUserName.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard Done key triggers the save view's click, so it follows the same path as
            // tapping save; other actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mTextViewSave.performClick();
                return true;
            }
            return false;
        });
    }

    private void fetchUser() {
        // A missing user shows a toast and closes the screen, but finish does not stop the current
        // method, so callers must check mUser afterwards.
        mUser = (User) ContextInfo.getInstance().getUserManager().getUser();
        if (mUser == null) {
            Toast.makeText(this, getString(R.string.profile_edit_message_fetch_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * True when the field text differs from the decrypted stored name. The comparison is exact, so
     * a stored "Ana" against a typed "Ana " counts as a change. The name is decrypted again on
     * each call.
     */
    private boolean shouldSaveInfo() {
        return !mEditTextUserName.getText().toString().equals(ContextInfo.getInstance().getSecurityManager().decryptAsymData(mUser.getName()));
    }

    private void sendSaveUser() {
        // An unchanged name only shows the no-modification message, and nothing is sent.
        if (shouldSaveInfo()) {
            // Checked before the progress bar is shown, so being offline leaves nothing spinning.
            if (!AppUtils.isNetworkConnected(ProfileEditActivity.this)) {
                Toast.makeText(ProfileEditActivity.this, getString(R.string.error_no_internet),
                    Toast.LENGTH_LONG).show();
                return;
            } else {
                mProgressBar.showProgressBar();
            }
            // saveUserInfo only opens the confirmation dialog; the request itself runs from the
            // dialog's callback, so the keyboard is hidden while the dialog is up.
            saveUserInfo();
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } else {
            Toast.makeText(ProfileEditActivity.this, getString(R.string.error_no_modification), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Shows a dialog whose message is the new name. The first callback sends changeProfile with
     * the typed name and the token of the user fetched again from the user manager, routing the
     * result to onSubscribeUserInfo and failures to onError. The second callback only hides the
     * progress bar.
     */
    private void saveUserInfo() {
        DialogUtils.showDialog(this, getString(R.string.profile_edit_dialog_title), mEditTextUserName.getText()
                .toString(), null, 0, getString(R.string.profile_edit_dialog_positive),
            getString(R.string.profile_edit_dialog_negative), () -> {
                Repository.with()
                    .forUser()
                    .changeProfile(ContextInfo.getInstance().getUserManager().getUser().getToken(), mEditTextUserName
                        .getText()
                        .toString())
                    .subscribe(onSubscribeUserInfo(), onError());
            }, new Runnable() {
                @Override
                public void run() {
                    mProgressBar.hideProgressBar();
                }
            });
    }

    /**
     * On a changeProfile result, whatever its Boolean value, starts a sync. Once that sync emits,
     * it posts through getHandler to show success, set RESULT_OK and finish. Sync errors also go
     * to onError. Nothing runs if the activity is already finishing.
     */
    private Action1<Boolean> onSubscribeUserInfo() {
        return success -> {
            if (!isFinishing()) {
                ContextInfo.getInstance()
                    .getSyncManager()
                    .sync()
                    .subscribe(
                        syncResult -> getHandler().post(() -> {
                            Toast.makeText(this, R.string.profile_edit_message_edit_success, Toast.LENGTH_SHORT)
                                .show();
                            setResult(RESULT_OK);
                            finish();
                        }), onError());
            }
        };
    }

    /**
     * If the field still differs from the stored name, this reopens the confirmation dialog
     * through saveUserInfo; otherwise it posts the same success toast, RESULT_OK and finish as
     * onSubscribeUserInfo.
     */
    private Action1<Boolean> onSubscribe() {
        return aVoid -> {
            if (!isFinishing()) {
                if (shouldSaveInfo()) {
                    saveUserInfo();
                } else {
                    getHandler().post(() -> {
                        Toast.makeText(ProfileEditActivity.this, R.string.profile_edit_message_edit_success,
                            Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    });
                }
            }
        };
    }

    /**
     * Starts from the generic edit error message. A ServicesErrorException with detail
     * USER_WRONG_PASSWORD or USER_ALREADY_USED_PASSWORD gets its own message, and a
     * NetworkErrorException gets the no-internet message. Any other throwable, or a null one,
     * keeps the generic message. The progress bar is hidden so the user can try again.
     */
    private Action1<Throwable> onError() {
        return throwable -> {
            if (!isFinishing()) {
                String message = getString(R.string.profile_edit_message_edit_error);
                if (throwable != null) {
                    if (throwable instanceof ServicesErrorException) {
                        final ServicesErrorException e = (ServicesErrorException) throwable;
                        switch (e.getErrorDetail()) {
                            case USER_WRONG_PASSWORD:
                                message = getString(R.string.error_invalid_change_password);
                                break;
                            case USER_ALREADY_USED_PASSWORD:
                                message = getString(R.string.error_already_used_password);
                                break;
                        }
                    } else if (throwable instanceof NetworkErrorException) {
                        message = getString(R.string.error_no_internet);
                    }
                }
                Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_LONG).show();
                mProgressBar.hideProgressBar();
            }
        };
    }

    /**
     * Registered on the Otto bus only between onStart and onStop, so onSyncCompleted receives sync
     * events only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    /**
     * Acts on a sync event only when it reports success and the activity is not finishing, and
     * then defers to checkSync.
     */
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        if (!isFinishing() && event.isOk()) {
            checkSync();
        }
    }
}
