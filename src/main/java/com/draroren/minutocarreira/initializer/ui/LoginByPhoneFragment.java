/*
 * Runs a two-step login by mobile number. The user types or picks a phone number, which is checked
 * for a carrier subscription and then a user profile, and an SMS pin is requested and typed in to
 * restore access. The phone step and the pin step share one layout: onShowCorrectLayout hides both
 * and then shows one, and isPhoneLayout records which is current for back handling. Results from
 * MobileOperatorBilling arrive through the listener callbacks, which store the server pin and
 * switch steps. The outcome goes to the host through OnFragmentListener, or to StartBaseActivity
 * for errors, email or document login.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextinapp.mobileoperatorbilling.MobileOperatorBilling;
import com.draroren.contextinapp.mobileoperatorbilling.MobileOperatorBillingListener;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.storebilling.ACTION_TYPE;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.animation.AnimateContent;
import com.draroren.minutocarreira.animation.AnimateContentBase;
import com.draroren.minutocarreira.animation.AnimationManager;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.mask.PhoneMask;
import com.draroren.minutocarreira.utils.validations.PinCodeValidator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class LoginByPhoneFragment extends BaseFragment implements MobileOperatorBillingListener {

    public static final String TARGET_IS_PHONE_LAYOUT = "isPhoneLayout";
    public static final String TARGET_IN_APP_ITEM = "inAppItem";
    /**
     * Request code passed to startIntentSenderForResult for the phone hint picker;
     * onActivityResult only handles results carrying this code.
     */
    public static final int PHONE_PICKER_TAG = 59982;
    public static final int DDD_MAX_LENGTH = 2;
    /**
     * Pin sent to mobileBilling.restore when the subscription check answers "SUBSCRIBED-FAKE", so
     * that path skips the SMS pin step.
     */
    public static final String SUBSCRIPTION_FAKE_PIN = "1234";

    protected View root;
    protected View phoneLayout;
    protected View pinLayout;
    protected AppCompatEditText phoneEditText;
    protected AppCompatEditText pinEditText;
    protected AppCompatTextView sectionTitleText;
    protected AppCompatTextView resendTextView;
    protected AppCompatTextView send;
    protected AppCompatTextView accessProblemPasswordPhone;
    protected AppCompatTextView accessProblemPasswordPin;
    protected Toolbar toolbar;
    /**
     * Pin returned by onMobileOperatorRestoreCheckingSuccess; while it is null, sendPin skips
     * local pin validation and sends whatever was typed.
     */
    protected String serverPincode;
    /**
     * True while the phone step is shown; onBackPressed reads it to decide between going back to
     * the phone step and letting the host handle back.
     */
    protected boolean isPhoneLayout;
    protected InAppItem inAppItem;
    private User user;
    private AuthenticationMethods authenticationMethods;
    protected MobileOperatorBilling mobileBilling;
    /**
     * Set by the resend link so that the next pin-check success only shows a message instead of
     * re-entering the pin step; cleared when the phone is submitted from the phone step.
     */
    protected boolean resendCode;
    /**
     * Once set, by a profile check or by going back from the pin step, returning to the phone step
     * no longer opens the phone hint picker.
     */
    private boolean disablePhonePicker = false;
    protected OnFragmentListener onFragmentInteractionListener;
    /**
     * Chooses the in-app repository restore in sendPin instead of the carrier restore; set from
     * authenticationMethods.isSignUpRequired before each pin request.
     */
    private boolean shouldSignInUser = false;

    /**
     * Null arguments are left out of the bundle, so injectExtras leaves the matching field at its
     * default (null) for them.
     */
    public static LoginByPhoneFragment newInstance(boolean isPhoneLayout,
                                                   InAppItem inAppItem,
                                                   AuthenticationMethods authenticationMethods,
                                                   User user) {

        LoginByPhoneFragment fragment = new LoginByPhoneFragment();
        Bundle args = new Bundle();
        args.putBoolean(TARGET_IS_PHONE_LAYOUT, isPhoneLayout);
        if (inAppItem != null) {
            args.putParcelable(TARGET_IN_APP_ITEM, inAppItem);
        }
        if (authenticationMethods != null) {
            args.putParcelable("targetLoginOption", authenticationMethods);
        }
        if (user != null) {
            args.putParcelable("targetUser", user);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before init because init and the layout setup it triggers use them;
        // extras are read before init because the step titles depend on authenticationMethods.
        View view = inflater.inflate(getLayoutResource(), container, false);
        injectViews(view);
        injectExtras();
        init();
        return view;
    }

    protected void injectViews(View view) {
        this.root = view.findViewById(R.id.root);
        this.phoneLayout = view.findViewById(R.id.phone_login_layout);
        this.pinLayout = view.findViewById(R.id.phone_pin_login_layout);
        this.phoneEditText = view.findViewById(R.id.phone_edit_text);
        this.pinEditText = view.findViewById(R.id.pin_edit_text);
        this.send = view.findViewById(R.id.send);
        this.sectionTitleText = view.findViewById(R.id.text_section_title);
        this.resendTextView = view.findViewById(R.id.resend_pin);
        this.toolbar = view.findViewById(R.id.toolbar);
        this.accessProblemPasswordPhone = view.findViewById(R.id.access_problem_phone);
        this.accessProblemPasswordPin = view.findViewById(R.id.access_problem_pin);
    }

    /**
     * Each value is read only if its key is present, so a missing key keeps the field's current
     * value rather than overwriting it with a default.
     */
    protected void injectExtras() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TARGET_IS_PHONE_LAYOUT)) {
                isPhoneLayout = args.getBoolean(TARGET_IS_PHONE_LAYOUT);
            }
            if (args.containsKey(TARGET_IN_APP_ITEM)) {
                inAppItem = args.getParcelable(TARGET_IN_APP_ITEM);
            }
            if (args.containsKey("targetLoginOption")) {
                authenticationMethods = args.getParcelable("targetLoginOption");
            }
            if (args.containsKey("targetUser")) {
                user = args.getParcelable("targetUser");
            }
        }
    }

    private void init() {
        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);
        ImageUtil.setCursorColor(phoneEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));
        ImageUtil.setCursorColor(pinEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));
        // The fragment always starts on the phone step.
        this.isPhoneLayout = true;
        onShowCorrectLayout(isPhoneLayout);
        initToolbar();
        this.mobileBilling = new MobileOperatorBilling(this, this);
        // PhoneMask formats the number as it is typed; every later use strips the mask again with
        // PhoneMask.unmask before sending it.
        phoneEditText.addTextChangedListener(PhoneMask.get(phoneEditText));
    }

    private void initToolbar() {
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.icone_fechar);
        // mutate keeps the colour filter on this drawable instance, so other users of the same
        // close icon resource are not tinted.
        icon.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.default_nav_tint_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            // The back action waits 150 ms so the keyboard hide request can take effect first.
            toolbar.postDelayed(this::activityBackPressed, 150);
        });
    }

    /**
     * Both steps are hidden and their running animations cleared first, so a step never appears on
     * top of the other.
     */
    protected void onShowCorrectLayout(boolean isPhoneLayout) {
        // Hide everything
        sectionTitleText.clearAnimation();
        sectionTitleText.setVisibility(View.GONE);
        phoneEditText.clearAnimation();
        phoneLayout.setVisibility(View.GONE);
        pinEditText.clearAnimation();
        pinLayout.setVisibility(View.GONE);
        send.clearAnimation();
        send.setVisibility(View.GONE);

        // The chosen step is posted to the main looper, so it is shown only after this call
        // returns and the hide above has been applied.
        new Handler().post(() -> {
            if (isPhoneLayout) {
                onShowPhoneLayout();
            } else {
                onShowPinLayout();
            }
        });

    }

    private void onShowPhoneLayout() {
        phoneLayout.setVisibility(View.VISIBLE);
        List<AnimateContent> animationItems = new ArrayList<>();
        sectionTitleText.setVisibility(View.INVISIBLE);
        phoneEditText.setVisibility(View.INVISIBLE);
        send.setVisibility(View.VISIBLE);
        accessProblemPasswordPhone.setVisibility(View.VISIBLE);
        animationItems.add(new AnimateContentBase(sectionTitleText));
        // The title and field stay invisible until the animation manager reports them finished,
        // then become visible.
        animationItems.add(new AnimateContentBase(phoneEditText) {
            @Override
            public Observable<Boolean> onAnimationFinished() {
                PublishSubject<Boolean> returnObservable = PublishSubject.create();
                // The emission is posted rather than sent at once because a PublishSubject drops
                // values emitted before anyone subscribes; posting gives the caller time to
                // subscribe to the returned observable.
                new Handler().post(() -> {
                    returnObservable.onNext(true);
                    returnObservable.onCompleted();
                    sectionTitleText.setVisibility(View.VISIBLE);
                    phoneEditText.setVisibility(View.VISIBLE);
                });
                return returnObservable;
            }
        });

        AnimationManager startAnimation = new AnimationManager(getContext());
        startAnimation.startAnimation(animationItems);

        pinLayout.setVisibility(View.GONE);
        pinEditText.setError(null);
        setupPhoneLayout();
    }

    protected void setupPhoneLayout() {
        accessProblemPasswordPhone.setOnClickListener(view -> accessProblem());

        // The validator is given the send button and this callback; a phone submit from this step
        // always counts as a new request, not a resend.
        ValidationPolicy.validatePhoneNumber(phoneEditText, send, () -> {
            resendCode = false;
            sendPhone();
        });
        // The keyboard's Done key triggers the same path as tapping the send button.
        phoneEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                send.performClick();
                return true;
            }
            return false;
        });
        sectionTitleText.setText(getPhoneLayoutTitle());
        send.setText(getPhoneLayoutButtonTitle());

        // The picker opens only on the first entry to the phone step; after a profile check or a
        // back from the pin step the user edits the field directly.
        if (!disablePhonePicker) {
            requestHint();
        }

    }

    /**
     * Shows the progress bar and launches the system phone number hint picker; the chosen number
     * and the hiding of the progress bar are handled in onActivityResult under PHONE_PICKER_TAG.
     */
    private void requestHint() {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showProgressBar();
        }
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest);
        try {
            Bundle startIntentSenderOptions = new Bundle();
            startIntentSenderForResult(intent.getIntentSender(), PHONE_PICKER_TAG, null, 0, 0, 0, startIntentSenderOptions);
        } catch (IntentSender.SendIntentException exception) {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
            new Handler().postDelayed(() -> {
                if (phoneEditText.requestFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 500);
        }
    }

    protected void accessProblem() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("EXTRA_TITLE", getString(R.string.webview_faq_title));
        // The FAQ address from the flavor manager gets an app=android query appended before it
        // opens in the in-app web view.
        intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getFAQ() + "?app=android");
        startActivity(intent);
    }

    /**
     * Hides the keyboard, shows progress, and asks the carrier billing whether the unmasked number
     * is subscribed. A "SUBSCRIBED" answer leads to a profile check whose user goes to
     * onCheckProfileUser. "SUBSCRIBED-FAKE" goes straight to a restore with the fixed pin. Any
     * other answer, including empty, reports that no subscription exists.
     */
    public void sendPhone() {
        if (phoneEditText != null) {
            InputMethodManager methodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        }
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showProgressBar();
        }
        subscriptions.add(mobileBilling.isMsisdnSubscribed(PhoneMask.unmask(phoneEditText.getText().toString())).subscribe(response -> {
            if (isUserSubscribed(response)) {
                // The profile check sends the current user token, the unmasked phone, null for the
                // third argument and the device id; a failure is reported with the default login
                // error text.
                subscriptions.add(Repository.with().forUser().checkProfile(ContextInfo.getInstance().getUserManager().getUser().getToken(), PhoneMask.unmask(phoneEditText.getText().toString()), null, ContextInfo.getInstance().getSecurityManager().getDeviceId())
                        .subscribe(onCheckProfileUser(), error -> onError(error, getString(R.string.default_login_error))));
            } else {
                if (!TextUtils.isEmpty(response) && response.toUpperCase().equals("SUBSCRIBED-FAKE")) {
                    mobileBilling.restore(PhoneMask.unmask(phoneEditText.getText().toString()), SUBSCRIPTION_FAKE_PIN);
                } else {
                    onError(null, getString(R.string.subscription_does_not_exist_error));
                }
            }
        }, error -> onError(error, getString(R.string.default_login_error))));
    }

    /**
     * Case-insensitive exact match: "subscribed" and "SUBSCRIBED" give true, while null, empty and
     * "SUBSCRIBED-FAKE" give false.
     */
    public boolean isUserSubscribed(String responseMsisdn) {
        if (TextUtils.isEmpty(responseMsisdn)) {
            return false;
        }
        return responseMsisdn.toUpperCase().equals("SUBSCRIBED");
    }

    protected String getPhoneLayoutTitle() {
        if (authenticationMethods == null) {
            return getString(R.string.authenticate_by_phone_description);
        }
        // With login options present, their name in upper case replaces the default description.
        return authenticationMethods.getName().toUpperCase();
    }

    protected String getPhoneLayoutButtonTitle() {
        return getString(R.string.login_by_phone_button_title);
    }

    /**
     * Shows the pin step. The send button, the resend link and the help link only appear once the
     * soft keyboard is detected as open.
     */
    private void onShowPinLayout() {
        isPhoneLayout = false;

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                // The keyboard height is taken as the part of the root view not covered by the
                // visible window frame.
                int keypadHeight = screenHeight - r.bottom;

                // The keyboard counts as open when it takes more than 15% of the screen. For
                // example, with a 2000 px screen and a visible bottom at 1200, 800 > 300 shows the
                // buttons; with a bottom at 1950, 50 < 300 hides them.
                if (keypadHeight > screenHeight * 0.15) {
                    send.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(send, View.ALPHA, 0f, 1f).setDuration(500).start();
                    resendTextView.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(resendTextView, View.ALPHA, 0f, 1f).setDuration(500).start();
                    // The listener removes itself only after the keyboard is first seen open, so
                    // until then every layout pass keeps the buttons hidden.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    accessProblemPasswordPin.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(accessProblemPasswordPin, View.ALPHA, 0f, 1f).setDuration(500).start();
                } else {
                    send.setVisibility(View.GONE);
                    resendTextView.setVisibility(View.GONE);
                    accessProblemPasswordPin.setVisibility(View.GONE);
                }

            }
        });

        pinLayout.setVisibility(View.VISIBLE);

        // A resend keeps the pin step on screen as it is, so the entrance animation runs only on a
        // normal entry.
        if (!resendCode) {
            List<AnimateContent> animationItems = new ArrayList<>();
            sectionTitleText.setVisibility(View.INVISIBLE);
            pinEditText.setVisibility(View.INVISIBLE);
            animationItems.add(new AnimateContentBase(sectionTitleText));
            animationItems.add(new AnimateContentBase(pinEditText) {
                @Override
                public Observable<Boolean> onAnimationFinished() {
                    PublishSubject<Boolean> returnObservable = PublishSubject.create();
                    new Handler().post(() -> {
                        returnObservable.onNext(true);
                        returnObservable.onCompleted();
                        sectionTitleText.setVisibility(View.VISIBLE);
                        pinEditText.setVisibility(View.VISIBLE);
                        // Once the pin field is visible it takes focus and the soft keyboard is
                        // forced open, which in turn lets the global layout listener above reveal
                        // the buttons.
                        if (pinEditText.requestFocus()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });
                    return returnObservable;
                }
            });
            AnimationManager startAnimation = new AnimationManager(getContext());
            startAnimation.startAnimation(animationItems);
        }

        phoneLayout.setVisibility(View.GONE);
        setupPinLayout();
        // Re-enabling the views also hides the progress bar shown while the pin was requested.
        setViewsEnabled(true);
    }

    protected void setupPinLayout() {
        accessProblemPasswordPin.setOnClickListener(view -> accessProblem());
        // Valid pin input on the send button calls sendPin; the resend link marks the request as a
        // resend before sending the phone again.
        ValidationPolicy.validatePinCode(pinEditText, send, this::sendPin);
        resendTextView.setOnClickListener(v -> {
            this.resendCode = true;
            resend();
        });

        pinEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                send.performClick();
                return true;
            }
            return false;
        });

        sectionTitleText.setText(getPinLayoutTitle());
        send.setText(getPinLayoutButtonTitle());
    }

    /**
     * Hides the keyboard, then continues only if no server pin is known or the typed pin passes
     * PinCodeValidator against it. It then restores by one of two paths. In sign-up mode it tracks
     * an event and restores through the in-app repository, and the returned token goes to
     * onRestoreSuccess. Otherwise it restores through mobileBilling, whose success arrives in
     * onMobileOperatorRestoreSuccess.
     */
    public void sendPin() {
        if (pinEditText != null) {
            InputMethodManager methodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(pinEditText.getWindowToken(), 0);
        }

        if (serverPincode == null || PinCodeValidator.validateIt(pinEditText, serverPincode, getDefaultPinErrorMsg())) {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.showProgressBar();
            }
            if (shouldSignInUser) {
                ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_PINCODE_SUBMIT");
                subscriptions.add(com.draroren.contextinapp.repository.Repository.with().forInApp().restore(ContextInfo.getInstance().getUserManager().getUser().getToken(), PhoneMask.unmask(phoneEditText.getText().toString()), pinEditText.getText().toString())
                        .subscribe(onRestoreSuccess(), throwable -> onError(throwable, getActivity().getString(R.string.billing_response_result_restore))));
            } else {
                mobileBilling.restore(PhoneMask.unmask(phoneEditText.getText().toString()), pinEditText.getText().toString());
            }
        }
    }

    protected String getDefaultPinErrorMsg() {
        return getString(R.string.login_mobileoperator_error_sms_invalid);
    }

    /**
     * A successful in-app restore hands the token and the unmasked phone to the host as a sign-up
     * with no email; nothing happens if the fragment is detached.
     */
    private Action1<String> onRestoreSuccess() {
        return token -> {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
                onFragmentInteractionListener.onSignUpRequired(token, null, PhoneMask.unmask(phoneEditText.getText().toString()));
            }
        };
    }

    /**
     * Decides where a checked profile goes. A user with a phone number, a user with none of phone,
     * email or document, and a null user all get an SMS pin requested for the typed number. A user
     * with an email but no phone goes to email login, and one with only a document goes to
     * document login. The pin field is cleared first so a stale pin is never reused.
     */
    private Action1<User> onCheckProfileUser() {
        return user -> {
            disablePhonePicker = true;
            isPhoneLayout = true;
            pinEditText.setText("");
            pinEditText.setError(null);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                    shouldSignInUser = authenticationMethods != null && authenticationMethods.isSignUpRequired();
                    // The sign-up flag is fixed here, before the pin request, so sendPin later
                    // picks the restore path that matches these login options.
                    mobileBilling.checkAndRequestPinCodeForRestore(PhoneMask.unmask(phoneEditText.getText().toString()), getAccessPlan());
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    // The hand-off to email or document login happens only while a listener is
                    // attached.
                    if (onFragmentInteractionListener != null) {
                        onFragmentInteractionListener.hideProgressBar();
                        ((StartBaseActivity) requireActivity()).onLoginByEmailPressed(user);
                    }
                } else if (!TextUtils.isEmpty(user.getDocument())) {
                    if (onFragmentInteractionListener != null) {
                        onFragmentInteractionListener.hideProgressBar();
                        ((StartBaseActivity) requireActivity()).onLoginByDocumentPressed(user);
                    }
                } else {
                    shouldSignInUser = authenticationMethods != null && authenticationMethods.isSignUpRequired();
                    mobileBilling.checkAndRequestPinCodeForRestore(PhoneMask.unmask(phoneEditText.getText().toString()), getAccessPlan());
                }
            } else {
                shouldSignInUser = authenticationMethods != null && authenticationMethods.isSignUpRequired();
                mobileBilling.checkAndRequestPinCodeForRestore(PhoneMask.unmask(phoneEditText.getText().toString()), getAccessPlan());
            }
        };
    }

    protected String getPinLayoutTitle() {
        if (authenticationMethods == null) {
            return getString(R.string.login_by_phone_pin_description);
        }
        return authenticationMethods.getName().toUpperCase();
    }

    protected String getPinLayoutButtonTitle() {
        return getString(R.string.login_by_phone_pin_button_title);
    }

    /**
     * With no network the default error is shown and nothing is sent; otherwise the phone is sent
     * again and the new pin arrives through onMobileOperatorRestoreCheckingSuccess.
     */
    protected void resend() {
        if (!AppUtils.isNetworkConnected(getContext())) {
            onError(new Throwable(), getString(R.string.error_default));
        } else {
            sendPhone();
        }
    }

    /**
     * Re-enables input and hides progress before delegating; the host activity must be a
     * StartBaseActivity or the cast fails.
     */
    public void onError(Throwable error, String message) {
        setViewsEnabled(true);
        ((StartBaseActivity) getActivity()).onError(error, message);
    }

    public String getDefaultSuccessMsg() {
        return getString(R.string.login_email_success);
    }

    /**
     * Chains three asynchronous steps. It stores the user's token, then runs a sync, and only when
     * the sync reports true does it show the success message and report login success; any failure
     * or a false sync shows the default error.
     */
    private void onSubscribeUserLogin(User user) {
        if (user != null && onFragmentInteractionListener != null) {
            subscriptions.add(ContextInfo.getInstance().getUserManager().setUserToken(user.getToken()).subscribe(onTokenUpdate(() -> {
                showMessage(getDefaultSuccessMsg());
                onFragmentInteractionListener.onLoginSuccess(authenticationMethods);
            }), new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    onError(error, getString(R.string.error_default));
                }
            }));
        }
    }

    private Action1<Boolean> onTokenUpdate(final Runnable onFinish) {
        return aBoolean -> subscriptions.add(ContextInfo.getInstance().getSyncManager().sync().subscribe(onSyncSubscribe(onFinish), error -> onError(error, getString(R.string.error_default))));
    }

    private Action1<Boolean> onSyncSubscribe(final Runnable onFinish) {
        return aBoolean -> {
            // A sync that finishes with false is treated as a failure, with a fresh Throwable
            // standing for the error.
            if (!aBoolean) {
                onError(new Throwable(), getString(R.string.error_default));
            } else if (onFinish != null) {
                onFinish.run();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentListener; attaching to any other context throws at
        // once rather than failing later on a null listener.
        if (context instanceof OnFragmentListener) {
            this.onFragmentInteractionListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This overload repeats the same check for the Activity-based attach callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            this.onFragmentInteractionListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Disabling shows progress and hides the keyboard; enabling only hides progress. In both cases
     * the send button, the host's back handling and both input fields follow the flag.
     */
    protected void setViewsEnabled(boolean enabled) {
        if (enabled) {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
        } else {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.showProgressBar();
            }
            hideKeyboard();
        }

        send.setClickable(enabled);
        ((StartBaseActivity) getActivity()).setBackDisabled(!enabled);
        phoneEditText.setEnabled(enabled);
        pinEditText.setEnabled(enabled);
    }

    /**
     * On the pin step, back returns to the phone step with the pin cleared and the picker
     * suppressed, and true marks the event as handled. On the phone step it hides progress and
     * returns false so the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (!isPhoneLayout) {
            disablePhonePicker = true;
            isPhoneLayout = true;
            pinEditText.setText("");
            pinEditText.setError(null);
            onShowCorrectLayout(isPhoneLayout);
            return true;
        } else {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
            return false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late asynchronous results, which all check for null, no longer reach the
        // host after the fragment leaves it.
        onFragmentInteractionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onMobileOperatorRestoreSuccess() {
        showMessage(getDefaultSuccessMsg());
        onSuccess();
    }

    @Override
    public void onMobileOperatorSubscriptionSuccess() {
        showMessage(getDefaultSuccessMsg());
        onSuccess();
    }

    /**
     * Called after a pin has been requested: it stores the server pin for sendPin and marks the
     * pin step as current. On a resend the pin step is already showing, so only a confirmation
     * message is shown.
     */
    @Override
    public void onMobileOperatorRestoreCheckingSuccess(String pinCode) {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.hideProgressBar();
        }
        this.serverPincode = pinCode;
        this.isPhoneLayout = false;
        if (resendCode) {
            showMessage(getString(R.string.resend_pin_success));
        } else {
            onShowCorrectLayout(isPhoneLayout);
        }
    }

    @Override
    public void onMobileOperatorSubscriptionCheckingSuccess(String pinCode) {

    }

    @Override
    public void onMobileOperatorCancelledSuccess() {

    }

    /**
     * Carrier billing errors only hide progress and show the message text; the current step and
     * input state are left as they are.
     */
    @Override
    public void onMobileOperatorError(String error, ACTION_TYPE actionTYPE) {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.hideProgressBar();
        }
        showMessage(error);
    }

    public void onSuccess() {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onLoginSuccess(authenticationMethods);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHONE_PICKER_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful picker result carries the chosen phone number as the credential id.
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                String number = cred.getId();
                // Keep only the last 11 digits (area code + number), or the whole of a shorter one
                phoneEditText.setText(number.substring(Math.max(0, number.length() - 11)));
                send.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(send, View.ALPHA, 0f, 1f).setDuration(500).start();
                accessProblemPasswordPhone.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(accessProblemPasswordPhone, View.ALPHA, 0f, 1f).setDuration(500).start();
            } else {
                // If the picker was dismissed or failed, the phone field is focused and the
                // keyboard forced open after 500 ms so the number can be typed.
                new Handler().postDelayed(() -> {
                    if (phoneEditText.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }, 500);
            }
            // Progress shown by requestHint is hidden for every picker result, whether or not a
            // number was chosen.
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
        }
    }

    protected int getLayoutResource() {
        return R.layout.fragment_login_by_phone;
    }

    /**
     * Passed to checkAndRequestPinCodeForRestore with every pin request; it is protected so a
     * subclass can supply another plan.
     */
    protected String getAccessPlan() {
        return "mobileoperator";
    }

    /**
     * Callbacks the host activity must provide: progress display, login success with the login
     * options used, and sign-up with a token and contact details, where either the email or the
     * phone may be null.
     */
    public interface OnFragmentListener {
        void showProgressBar();

        void hideProgressBar();

        void onLoginSuccess(AuthenticationMethods authenticationMethods);

        void onSignUpRequired(String token, String email, String phone);
    }
}
