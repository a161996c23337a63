/*
 * Runs the app's start-up flow: a splash screen, then a choice between the tutorial, the login
 * screens or going straight on, with each screen swapped into a single wrapper view. Fragments
 * report back through the listener interfaces this activity implements. Sync, token generation and
 * store-billing callbacks all end in onSuccess, which launches the plan screen and hands it the
 * main-activity intent. The flags isFirstAccessSyncing, isFoundUser and isRestoreMode are shared
 * by these asynchronous callbacks. They decide what happens when a result arrives before or after
 * the login or tutorial fragment is on screen.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentsync.SyncManager;
import com.draroren.contextinapp.billing.IN_APP_TYPE;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.storebilling.StoreBilling;
import com.draroren.contextinapp.storebilling.StoreBillingListener;
import com.draroren.contextuserb2c.model.User;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.authenticated.push.PushNotificationRegister;
import com.draroren.minutocarreira.authenticated.terms.TermsPreferences;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.TitleUtils;
import com.draroren.minutocarreira.custom.TutorialPolicy;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsFragment;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsSubFragment;
import com.draroren.minutocarreira.initializer.sync.InitialSyncPreferences;
import com.draroren.minutocarreira.initializer.tutorial.TutorialFragment;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;
import com.draroren.minutocarreira.utils.ProgressBarView;

import java.util.List;

import rx.functions.Action1;

/**
 * Subclasses decide whether automatic login goes through the app store and whether it uses a
 * phone-number portal. They can also override the protected hooks that pick the first, login and
 * main-activity screens.
 */
public abstract class StartBaseActivity extends AppCompatActivity implements LoginFragment.OnFragmentListener, SplashFragment.OnFragmentListener, TutorialFragment.OnFragmentListener, LoginByEmailFragment.OnFragmentListener, LoginByPhoneFragment.OnFragmentListener, AuthenticationMethodsFragment.OnFragmentListener, LoginByCpfFragment.OnFragmentListener, LoginByExternalUrlFragment.OnFragmentListener, CompleteRegistrationFragment.OnFragmentListener, LoginTrialFragment.OnFragmentListener, AuthenticationMethodsSubFragment.OnFragmentListener, StoreBillingListener {
    /**
     * Of these keys, only the target type, target id and push id are read from the launch intent
     * and passed on to the main activity.
     */
    public static final String TARGET_USER_DOCUMENT = "targetUserDocument";
    public static final String TARGET_TYPE_EXTRA = "targetType";
    public static final String TARGET_ID_EXTRA = "targetId";
    public static final String TARGET_PUSH_ID = "targetAction";
    public static final String TARGET_USER = "targetUser";
    public static final String TARGET_USER_TOKEN = "targetUserToken";
    public static final String TARGET_LOGIN_OPTION = "targetLoginOption";
    public static final String TARGET_USER_MSISDN = "targetUserMsisdn";

    /**
     * Keeps its defaults (0, NONE, null) when the launch intent lacks the matching extra.
     * getMainActivityIntent then forwards those defaults.
     */
    protected int targetId;
    protected FEATURED_ACTION_TYPE targetType = FEATURED_ACTION_TYPE.NONE;
    protected String pushId;

    protected ViewGroup root;
    protected ProgressBarView progressBar;
    /**
     * When true, back presses still dismiss the keyboard but are otherwise ignored.
     */
    protected boolean backDisabled;

    protected View layoutWrapper;
    /**
     * Set true when onFirstSync starts the token and sync work. While it is true,
     * onLoginFragmentStarted does nothing, so the pending callbacks decide where the user goes
     * next. It is cleared when the sync finishes, or when an error or restore arrives while no
     * final screen is visible.
     */
    private boolean isFirstAccessSyncing;
    /**
     * Set from the first value of the token result, or to true by an automatic restore success
     * that arrives mid-tutorial. When true, a later login-fragment start goes straight to
     * onSuccess.
     */
    private boolean isFoundUser;
    /**
     * Set only by a user-chosen store login. It makes restore success proceed at once and restore
     * errors show a toast, instead of the silent automatic handling.
     */
    private boolean isRestoreMode;
    /**
     * One retry dialog shared by sync errors and token errors. A new one is built only when none
     * is showing.
     */
    private AlertDialog alertDialog;
    /**
     * Purchase waiting for the billing service to connect; onStoreServiceInitialized buys it.
     */
    private InAppItem subscribeStoreInApp;
    protected StoreBilling storeBilling;
    /**
     * Its queued callbacks are cleared and the field nulled in onDestroy, so getHandler returns
     * null after destruction.
     */
    private Handler handler = new Handler();

    public abstract boolean hasStoreAutoLogin();

    public abstract boolean hasMSISDNAutoLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and init, so the view lookups in injectViews
        // find their views.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Views are looked up first so hideProgressBar has a bar to hide. Extras are read before any
     * fragment is shown, so the targets are ready when getMainActivityIntent builds the forward
     * intent.
     */
    private void init() {
        injectViews();
        injectExtras();
        hideProgressBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(this));
        }

        loadInitialFragment();
    }

    /**
     * Load initial fragment. Default: {@link SplashFragment}
     */
    protected void loadInitialFragment() {
        // Starts a background sync while the splash shows, without waiting for it.
        // checkUserAndInitializeApp later treats a positive getLastUpdate as a finished sync.
        ContextInfo.getInstance().getSyncManager().syncAsync();
        onChangeLayout(SplashFragment.newInstance(), false);
    }

    protected void injectViews() {
        root = findViewById(R.id.root);
        progressBar = findViewById(R.id.start_progressbar);
        layoutWrapper = findViewById(R.id.layout_wrapper);
    }

    protected void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(TARGET_TYPE_EXTRA)) {
                // The extra is expected to hold a FEATURED_ACTION_TYPE. A key stored with a null
                // value leaves targetType null.
                this.targetType = (FEATURED_ACTION_TYPE) bundle.getSerializable(TARGET_TYPE_EXTRA);
            }
            if (bundle.containsKey(TARGET_PUSH_ID)) {
                this.pushId = bundle.getString(TARGET_PUSH_ID);
            }
            if (bundle.containsKey(TARGET_ID_EXTRA)) {
                this.targetId = bundle.getInt(TARGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void onSplashFinished() {
        checkUserAndInitializeApp();

    }

    /**
     * Decides which screen follows the splash, depending on login and sync state.
     */
    private void checkUserAndInitializeApp() {
        // Four outcomes follow. A logged-in user who never reached the main screen sees the
        // tutorial or login. A returning user with a finished sync goes straight to the main
        // screen. A returning user without one syncs first. Anyone not logged in starts the
        // first-access token and sync work and sees the tutorial or login.
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) { // USER IS ALREADY LOGGED IN

            if (!new InitialSyncPreferences(this).hasEnteredMainActivity().get()) {
                onChangeLayout(getInitialFragment(), false);
            } else {
                //NOT FIRST ACCESS
                if (((SyncManager) ContextInfo.getInstance().getSyncManager()).getLastUpdate() > 0) {
                    startMainActivity();
                } else {
                    // No completed sync yet
                    syncAndStart();
                }
            }
        } else {
            // Runs before the fragment swap, so isFirstAccessSyncing is already true when the new
            // fragment reports that it started.
            onFirstSync();
            onChangeLayout(getInitialFragment(), false);
        }
    }

    /**
     * Used both for a direct start and as the follow-up intent handed to the plan screen in
     * onSuccess.
     */
    protected Intent getMainActivityIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(TARGET_ID_EXTRA, targetId);
        intent.putExtra(TARGET_TYPE_EXTRA, targetType);
        intent.putExtra(TARGET_PUSH_ID, pushId);
        return intent;
    }

    protected void startMainActivity() {
        startActivity(getMainActivityIntent());
        // Finishing removes the start screen from the task, so back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Replaces the fragment shown in the layout wrapper, optionally adding
     * the transaction to the back stack.
     */
    public void onChangeLayout(Fragment fragment, boolean addToBackStack) {
        // Skips the commit while the activity is finishing, so late asynchronous callbacks cannot
        // swap fragments into a closing screen.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction trasaction = fragmentManager.beginTransaction();

            //If the new fragment should have the element hero transition, the code below should be used
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // If a logo view is currently in the layout, it becomes a shared element and
                // animates into the new fragment under its transition name.
                View sharedView = findViewById(R.id.logo);
                if (sharedView != null) {
                    Transition sharedElementEnterTransition = TransitionInflater.from(this)
                            .inflateTransition(R.transition.default_entry_transition);
                    Transition sharedElementReturnTransition = TransitionInflater.from(this)
                            .inflateTransition(R.transition.default_exit_transition);
                    fragment.setSharedElementEnterTransition(sharedElementEnterTransition);
                    fragment.setSharedElementReturnTransition(sharedElementReturnTransition);
                    trasaction.addSharedElement(sharedView, sharedView.getTransitionName());
                }
            }

            // The class name is the tag, which the later findFragmentByTag lookups for the login
            // and tutorial fragments depend on.
            trasaction.replace(R.id.layout_wrapper, fragment, fragment.getClass().getName());
            if (addToBackStack) {
                trasaction.addToBackStack(null);
            }
            // Allowing state loss lets callbacks that arrive after the state was saved still swap
            // screens instead of throwing. The swap may then be lost on restore.
            trasaction.commitAllowingStateLoss();
        }
    }

    private Fragment getInitialFragment() {
        // The tutorial is shown only when the policy enables it and its preference says it has not
        // been shown yet. Otherwise login is chosen.
        if (TutorialPolicy.hasTutorial() && !new TutorialPreferences(this).hasShow().get()) {
            return getTutorialFragment();
        } else {
            return getLoginFragment();
        }
    }

    protected Fragment getLoginFragment() {
        // Shows the progress bar as a side effect. onLoginFragmentStarted, syncAndHide or onError
        // hide it later.
        showProgressBar();
        return LoginFragment.newInstance();
    }

    private Fragment getTutorialFragment() {
        return TutorialFragment.newInstance();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onLoginFragmentStarted() {
        // Nothing happens while first-access work is pending. Otherwise a found user proceeds, a
        // logged-in user either just hides the bar or syncs first, and anyone else requests a new
        // user token.
        if (!isFirstAccessSyncing) {
            if (isFoundUser) {
                onSuccess(true);
            } else if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                if (((SyncManager) ContextInfo.getInstance().getSyncManager()).getLastUpdate() > 0) {
                    hideProgressBar();
                } else {
                    // No completed sync yet
                    syncAndHide();
                }
            } else {
                getUserToken();
            }
        }
    }

    @Override
    public void onSkipButtonPressed() {
        onSuccess(true);
    }

    public void onLoginByEmailPressed(AuthenticationMethods methods) {
        onChangeLayout(LoginByEmailFragment.newInstance(methods, null), true);
    }

    public void onLoginByEmailPressed(User userFound) {
        onChangeLayout(LoginByEmailFragment.newInstance(null, userFound), true);
    }

    public void onLoginByExternalUrlPressed(AuthenticationMethods authenticationMethods) {
        onChangeLayout(LoginByExternalUrlFragment.newInstance(authenticationMethods), true);
    }

    public void onLoginByPhonePressed(AuthenticationMethods methods) {
        onChangeLayout(LoginByPhoneFragment.newInstance(true, null, methods, null), true);
    }

    public void onLoginByPhoneFixedPressed(AuthenticationMethods methods) {
        onChangeLayout(LoginByPhoneFixedFragment.newInstance(true, null, methods, null), true);
    }

    public void onLoginByPhonePressed(User user) {
        onChangeLayout(LoginByPhoneFragment.newInstance(true, null, null, user), true);
    }

    /**
     * The first press only creates the billing client. When its service connects,
     * onStoreServiceInitialized calls this method again, and with billing now present it shows the
     * bar and restores subscriptions.
     */
    public void onLoginByGooglePressed() {
        isRestoreMode = true;
        if (storeBilling == null) {
            storeBilling = StoreBilling.storeBillingFromActivity(this, this);
        } else {
            showProgressBar();
            storeBilling.restore(IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION);
        }
    }

    public void onLoginByDocumentPressed(AuthenticationMethods methods) {
        onChangeLayout(LoginByCpfFragment.newInstance(methods, null), true);
    }

    public void onLoginByDocumentPressed(User userFound) {
        onChangeLayout(LoginByCpfFragment.newInstance(null, userFound), true);
    }

    @Override
    public void onSignUpRequired(String cpf, String email, String phone) {
        onChangeLayout(CompleteRegistrationFragment.newInstance(cpf, email, phone), true);
    }


    /**
     * Synchronizes the database and then continues via onSuccess; on error a retry dialog is shown.
     */
    protected void syncAndStart() {
        // The sync result is passed on as isNewLoginAccess, so a false result leaves the user on
        // this screen. On error, the retry dialog runs this method again.
        ContextInfo.getInstance().getSyncManager().sync().subscribe(this::onSuccess, e -> {
            onSyncError(e, this::syncAndStart);
        });
    }

    /**
     * Used after first-access work and from the login screen. A successful sync proceeds only when
     * a found user is on the login screen, or is on the tutorial's last page with both terms
     * accepted. Otherwise it just clears the flag and hides the bar.
     */
    public void syncAndHide(){
        ContextInfo.getInstance().getSyncManager().sync().subscribe((success) -> {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            isFirstAccessSyncing = false;
            hideProgressBar();
            if (loginFragment != null && isFoundUser) {
                onSuccess(true);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
                // Last page means the current index equals the page count minus one. With 4 pages,
                // that is index 3.
                if (isFoundUser && fragment != null && ((TutorialFragment) fragment).getTutorialViewPager().getCurrentItem() == ((TutorialFragment) fragment).getTutorialViewPager().getAdapter().getCount()-1){
                    if (ContextInfo.getInstance().getFlavorManager().getAcceptedTermsOfUse() && ContextInfo.getInstance().getFlavorManager().getAcceptedPrivacyPolicy()) {
                        // Records the current terms and privacy versions as accepted before moving
                        // on.
                        TermsPreferences termsPreferences = new TermsPreferences(getApplicationContext());
                        termsPreferences.lastTermsAcceptVersion().put(ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion());
                        termsPreferences.lastPrivacyPolicyAcceptVersion().put(ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion());
                        onSuccess(true);
                    }
                }
            }
        }, e -> {
            // A retry dialog appears only if the login screen or the last tutorial page is
            // visible. Mid-tutorial the flag is cleared instead, so the later login-fragment start
            // retries the work.
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (loginFragment != null) {
                onSyncError(e, this::syncAndHide);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
                if (fragment != null && ((TutorialFragment) fragment).getTutorialViewPager().getCurrentItem() == ((TutorialFragment) fragment).getTutorialViewPager().getAdapter().getCount()-1)
                    onSyncError(e, this::syncAndHide);
                else
                    isFirstAccessSyncing = false;
            }
        });
    }

    /**
     * Put code depending on database synchronization here.
     */
    public void onSuccess(boolean isNewLoginAccess) {
        // When false, nothing happens and the user stays on the current screen.
        if (isNewLoginAccess) {
            AppPreferences appPreferences = new AppPreferences(this);
            // The preference makes APP_OPEN tracked only once, not on every login.
            if (!appPreferences.sentAppOpen().get()) {
                ContextInfo.getInstance().getEventsManager().trackEvent("APP_OPEN");
                appPreferences.sentAppOpen().put(true);
            }


            // Marking this lets a logged-in user skip the tutorial and login on the next launch.
            new InitialSyncPreferences(this).hasEnteredMainActivity().put(true);
            Intent intent = new Intent(this, UserPlanActivity.class);
            // The main-activity intent, with its targets, travels to the plan screen as an extra.
            intent.putExtra("EXTRA_FINISH_INTENT", getMainActivityIntent());
            ActivityOptionsCompat bundle = ActivityOptionsCompat.makeBasic();
            new PushNotificationRegister(getApplicationContext()).createRegistrationId();
            startActivity(intent, bundle.toBundle());
            finish();
        }
    }

    public void onSyncError(Throwable e, Runnable runnable) {
        // Sync callbacks may arrive off the main thread, so the dialog is built on the UI thread.
        // Retrying runs the given action again.
        if (alertDialog == null || !alertDialog.isShowing()) {
            runOnUiThread(() -> alertDialog = new AlertDialog.Builder(this, R.style.DrarorenB2cAppDialogTheme)
                    .setTitle(R.string.sync_error_title)
                    .setMessage(R.string.sync_error_message)
                    .setPositiveButton(R.string.sync_error_button, (dialog, which) -> runnable.run()).show());
        }
    }

    public void onError(final Throwable e) {
        onError(e, getDefaultError());
    }

    /**
     * Known service error details get specific messages, and a network error gets the no-internet
     * message. Other errors, and a null error as passed by onStoreRestoreError, show the given
     * default.
     */
    public void onError(final Throwable e, String defaultErrorMessage) {
        if (e != null) {
            if (e instanceof ServicesErrorException) {
                switch (((ServicesErrorException) e).getErrorDetail()) {
                    case USER_NOT_FOUND:
                        defaultErrorMessage = getString(R.string.error_invalid_user);
                        break;
                    case USER_WRONG_PASSWORD:
                        defaultErrorMessage = getString(R.string.error_invalid_password);
                        break;
                    case USER_ALREADY_USED_PASSWORD:
                        defaultErrorMessage = getString(R.string.error_already_used_password);
                        break;
                    case USER_ALREADY_EXISTS:
                        defaultErrorMessage = getString(R.string.error_already_exists);
                        break;
                    case USER_INVALID_EMAIL:
                        defaultErrorMessage = getString(R.string.error_invalid_email);
                        break;
                    case USER_INVALID_DDD:
                        defaultErrorMessage = getString(R.string.error_invalid_ddd);
                        break;
                    case USER_INVALID_PHONE:
                        defaultErrorMessage = getString(R.string.error_invalid_phone);
                        break;
                    case USER_INVALID_DOCUMENT:
                        defaultErrorMessage = getString(R.string.error_invalid_document);
                        break;
                }
            } else if (e instanceof NetworkErrorException) {
                defaultErrorMessage = getString(R.string.error_no_internet);
            }
        }
        Toast.makeText(this, defaultErrorMessage, Toast.LENGTH_LONG).show();
        // Only the progress bar is hidden on the UI thread; the toast is shown from the calling
        // thread.
        runOnUiThread(() -> progressBar.hideProgressBar());
    }

    protected String getDefaultError() {
        return getString(R.string.default_token_error);
    }

    @Override
    public void onTutorialFinished() {
        onChangeLayout(getLoginFragment(), false);
    }

    @Override
    public void onLoginSuccess(AuthenticationMethods authenticationMethods) {
        onSuccess(true);
    }

    @Override
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.showProgressBar();
        }
    }

    @Override
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.hideProgressBar();
        }
    }

    public void setBackDisabled(boolean isBackDisabled){
        this.backDisabled = isBackDisabled;
    }

    public void getUserToken() {
        // Passes a portal URL only when phone-number auto-login is enabled, otherwise null. The
        // first value of the resulting pair becomes isFoundUser, and the second goes to
        // onTokenReceived.
        ContextInfo.getInstance().getUserManager().generateNewUserToken(hasMSISDNAutoLogin() ? System.getProperty("app.portal", "http://m.portal.example") : null, 19).subscribe(new Action1<Pair<Boolean, BaseUser>>() {
            @Override
            public void call(Pair<Boolean, BaseUser> booleanBaseUserPair) {
                isFoundUser = booleanBaseUserPair.first;
                Log.d("TAG", "isFoundUser " + isFoundUser);
                onTokenReceived(booleanBaseUserPair.second);
            }
        }, throwable -> {
            // Same visibility rule as the syncAndHide error path. The retry dialog appears only on
            // the login screen or the last tutorial page; otherwise the pending flag is cleared.
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (loginFragment != null) {
                onGetUserError();
            }else{
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
                if (fragment != null && ((TutorialFragment) fragment).getTutorialViewPager().getCurrentItem() == ((TutorialFragment) fragment).getTutorialViewPager().getAdapter().getCount()-1)
                    onGetUserError();
                else
                    isFirstAccessSyncing = false;
            }
        });
    }

    public void onGetUserError() {
        if (alertDialog == null || !alertDialog.isShowing()) {
            // Retrying requests a new token rather than re-running a sync.
            runOnUiThread(() -> alertDialog = new AlertDialog.Builder(this, R.style.DrarorenB2cAppDialogTheme)
                    .setTitle(R.string.get_user_error_title)
                    .setMessage(R.string.get_user_error_message)
                    .setPositiveButton(R.string.get_user_error_button, (dialog, which) -> getUserToken()).show());
        }
    }

    public void onTokenReceived(BaseUser baseUser) {
        runOnUiThread(() -> {
            // A null user is ignored. A non-null user is stored. If a billing client exists, its
            // subscriptions are restored and the restore callbacks decide what follows; otherwise
            // security is initialized and the app syncs.
            if (baseUser != null) {
                ContextInfo.getInstance().getUserManager().setUser(baseUser);
                if (storeBilling != null) {
                    storeBilling.restore(IN_APP_TYPE.BILLING_TYPE_SUBSCRIPTION);
                } else {
                    ContextInfo.getInstance().getSecurityManager().initialize();
                    syncAndHide();
                }
            }
        });
    }

    /**
     * Offline, both flags are cleared and the method returns, so onLoginFragmentStarted will
     * request the token itself. Online, the token request starts, then either a billing client is
     * created (store auto-login) or security is initialized and a sync starts.
     */
    private void onFirstSync() {
        isFirstAccessSyncing = true;
        if (!AppUtils.isNetworkConnected(this)) {
            isFirstAccessSyncing = false;
            isFoundUser = false;
            return;
        }
        getUserToken();
        if (hasStoreAutoLogin()) {
            storeBilling = StoreBilling.storeBillingFromActivity(this, this);
        } else {
            ContextInfo.getInstance().getSecurityManager().initialize();
            syncAndHide();
        }
    }

    @Override
    public void onStoreBillingSuccess(InAppItem inAppItem) {
        // A purchase always counts as a new login and continues past the start screen.
        hideProgressBar();
        Toast.makeText(this, R.string.subscription_buy_success, Toast.LENGTH_LONG).show();
        onSuccess(true);
    }

    @Override
    public void onStoreRestoreSuccess(InAppItem inAppItem) {
        // A user-chosen restore proceeds at once. An automatic one proceeds on the login screen or
        // the last tutorial page; mid-tutorial it records the user as found, so the later
        // login-fragment start proceeds.
        if (isRestoreMode) {
            onSuccess(true);
        } else {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (loginFragment != null) {
                onSuccess(true);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
                if (fragment != null && ((TutorialFragment) fragment).getTutorialViewPager().getCurrentItem() == ((TutorialFragment) fragment).getTutorialViewPager().getAdapter().getCount()-1)
                    onSuccess(true);
                else {
                    isFirstAccessSyncing = false;
                    isFoundUser = true;
                }
            }
        }
    }

    @Override
    public void onStoreRestoreError(String msgError) {
        // A user-chosen restore shows the store's message. An automatic one falls back to
        // initializing security and syncing.
        if (isRestoreMode) {
            onError(null, msgError);
        } else {
            ContextInfo.getInstance().getSecurityManager().initialize();
            syncAndHide();
        }
    }

    @Override
    public void onStoreBillingError(String msgError) {
        // Errors are shown only when a purchase was queued through subscribe.
        if (subscribeStoreInApp != null) {
            hideProgressBar();
            Toast.makeText(this, msgError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStoreServiceInitialized() {
        // Once the service connects, it replays the pending restore or the pending purchase, in
        // that order of priority.
        if (isRestoreMode) {
            onLoginByGooglePressed();
        } else if (subscribeStoreInApp != null) {
            showProgressBar();
            storeBilling.buyItem(subscribeStoreInApp);
        }
    }

    @Override
    public void onStoreServiceDisconnected() {

    }

    @Override
    public void onBackPressed() {

        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // The keyboard is hidden before the disabled check, so it closes even when back is
        // ignored.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (backDisabled) {
            return;
        }

        // The fragment in the wrapper must be a BaseFragment; it handles back first, and a true
        // result stops here.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_wrapper);

        if (!baseFragment.onBackPressed()) {
            // The count comes from the platform fragment manager. When it is above zero the task
            // moves to the background; otherwise the default back behaviour runs.
            int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued callbacks so none run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (storeBilling != null) {
            storeBilling.onDestroy();
        }
    }

    /**
     * Reports whether the first-access token and sync work is still pending.
     */
    public boolean isFirstAccessSyncing() {
        return isFirstAccessSyncing;
    }

    public boolean isFoundUser() {
        return isFoundUser;
    }

    @Override
    public void onCompleteRegistrationSuccess() {
        onSuccess(true);
    }

    @Override
    public void onLoginButtonPressed() {
         onChangeLayout(getLoginOptionsFragment(), true);
    }

    /**
     * With exactly one method, the fragment for that method is returned. Otherwise, or for an
     * unmatched action, the method list is returned.
     */
    public Fragment getLoginOptionsFragment(){
        List<AuthenticationMethods> authenticationMethods = ContextInfo.getInstance().getAuthenticationModesManager().getAuthenticationMethods();
        if (authenticationMethods.size() == 1) {
            if (authenticationMethods.get(0).getAction().toUpperCase().equals("DOCUMENT")) {
                onLoginByDocumentPressed(authenticationMethods.get(0));
            } else if (authenticationMethods.get(0).getAction().toUpperCase().equals("EMAIL")) {
                return LoginByEmailFragment.newInstance(authenticationMethods.get(0), null);
            } else if (authenticationMethods.get(0).getAction().toUpperCase().equals("EXTERNAL")) {
                // The action parameter is extended with the user token plus "-android" and three
                // theme colours as six hex digits. An opaque colour 0xFF336699 gives "ff336699",
                // and substring(2) yields "336699".
                return LoginByExternalUrlFragment.newInstance(new AuthenticationMethods(authenticationMethods.get(0).getId(),
                        authenticationMethods.get(0).getName(),
                        authenticationMethods.get(0).getAction(),
                        authenticationMethods.get(0).getImage(),
                        authenticationMethods.get(0).getActionParam() + "&state=" + ContextInfo.getInstance().getUserManager().getUser().getToken() +
                                "-android&BgColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_background)).substring(2) +
                                "&TextColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_title_label)).substring(2) +
                                "&TintColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_primary_color)).substring(2),
                        authenticationMethods.get(0).isSignUpRequired(),
                        authenticationMethods.get(0).getOrder(),
                        authenticationMethods.get(0).isRoot()));
            } else if (authenticationMethods.get(0).getAction().toUpperCase().equals("MSISDN")) {
                return LoginByPhoneFragment.newInstance(true, null, authenticationMethods.get(0), null);
            } else if (authenticationMethods.get(0).getAction().toUpperCase().equals("MSISDNVOUCHER")) {
                return LoginByPhoneFixedFragment.newInstance(true,null, authenticationMethods.get(0),null);
            }
        }
        return AuthenticationMethodsFragment.newInstance();
    }

    /**
     * Actions are matched case-insensitively through toUpperCase. Unmatched actions and FACEBOOK
     * do nothing.
     */
    public void onLoginOptionClick(AuthenticationMethods methods){
         if (methods.getAction().toUpperCase().equals("DOCUMENT")) {
            onLoginByDocumentPressed(methods);
        } else if (methods.getAction().toUpperCase().equals("EMAIL")) {
            onLoginByEmailPressed(methods);
        } else if (methods.getAction().toUpperCase().equals("EXTERNAL")) {
            onLoginByExternalUrlPressed(new AuthenticationMethods(methods.getId(),
                    methods.getName(),
                    methods.getAction(),
                    methods.getImage(),
                    methods.getActionParam() + "&state=" + ContextInfo.getInstance().getUserManager().getUser().getToken() +
                            "-android&BgColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_background)).substring(2) +
                            "&TextColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_title_label)).substring(2) +
                            "&TintColor=" + Integer.toHexString(ContextCompat.getColor(this, R.color.draroren_primary_color)).substring(2),
                    methods.isSignUpRequired(),
                    methods.getOrder(),
                    methods.isRoot()));
        } else if (methods.getAction().toUpperCase().equals("FACEBOOK")) {
            // Facebook login is not handled here
        } else if (methods.getAction().toUpperCase().equals("GOOGLE")) {
            onLoginByGooglePressed();
        } else if (methods.getAction().toUpperCase().equals("MSISDN")){
            onLoginByPhonePressed(methods);
        } else if (methods.getAction().toUpperCase().equals("MSISDNVOUCHER")){
            onLoginByPhoneFixedPressed(methods);
        }
    }

    @Override
    public void onTrialButtonPressed() {
        onChangeLayout(getTrialLoginFragment(),true);
    }

    public Fragment getTrialLoginFragment() {
        return LoginTrialFragment.newInstance();
    }

    @Override
    public void isTrialModeAvailable(boolean isAvailable) {
        // Only a true value is stored; false leaves any earlier stored value unchanged.
        if (isAvailable){
            new AppPreferences(this).isTrialEnabled().put(true);
        }
    }

    public void subscribe(InAppItem inAppItem) {
        // Items from the Google store are bought here, and billing is created lazily with the item
        // queued. Items from any other store open SubscribeActivity for a result.
        if (inAppItem.getStore().toLowerCase().equals("google")) {
            if (storeBilling == null) {
                subscribeStoreInApp = inAppItem;
                storeBilling = StoreBilling.storeBillingFromActivity(this, this);
            } else {
                showProgressBar();
                storeBilling.buyItem(inAppItem);
            }
        } else {
            Intent intent = new Intent(this, SubscribeActivity.class);
            intent.putExtra("inAppItem", inAppItem);
            startActivityForResult(intent, PaymentWallActivity.SUBSCRIBE_ACTIVITY_TAG);
        }
    }
}
