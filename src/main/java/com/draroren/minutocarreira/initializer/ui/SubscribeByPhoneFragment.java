/*
 * Extends the phone login flow into a carrier subscription. sendPhone checks whether the entered
 * number is already subscribed, then either requests a subscription pin or moves to a restore path
 * for existing users. The billing callbacks store the server pin and switch to pin entry. sendPin
 * enforces the terms checkbox and the pin before calling subscribe. isRestoreMode, isPhoneLayout,
 * resendCode and serverPincode carry state between these steps: setupPhoneLayout clears
 * isRestoreMode and handleRestoreMode sets it. The inherited inAppItem is dereferenced by
 * sendPhone, sendPin and both layout setups, so those paths need it set.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.SERVICES_ERROR;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.mask.PhoneMask;
import com.draroren.minutocarreira.utils.validations.PinCodeValidator;

import rx.functions.Action1;

/**
 * Subscription by phone number.
 * Use the {@link SubscribeByPhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubscribeByPhoneFragment extends LoginByPhoneFragment {

    /**
     * These five views exist only for subscription. setupPhoneLayout hides them and setupPinLayout
     * shows them; injectViews looks them up after the base views.
     */
    protected AppCompatTextView subscribeSmsPriceMsg;
    protected AppCompatTextView subscribeSmsSignoutMsg;
    protected AppCompatCheckBox subscribeSmsTermsCheckbox;
    protected AppCompatTextView subscribeSmsTermsText;
    protected View subscribeFooterCheckLayout;

    /**
     * True once the screen has switched to pin entry for a restore. It decides whether a later
     * restore-check callback opens the already-subscribed dialog or only confirms a resend.
     */
    private boolean isRestoreMode = false;

    public SubscribeByPhoneFragment() {
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SubscribeByPhoneFragment.
     */
    public static SubscribeByPhoneFragment newInstance(boolean isPhoneLayout, InAppItem inAppItem) {
        SubscribeByPhoneFragment fragment = new SubscribeByPhoneFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPhoneLayout", isPhoneLayout);
        // A null item leaves the key absent rather than storing null.
        if (inAppItem != null) {
            args.putParcelable(SubscribeActivity.TARGET_IN_APP_ITEM, inAppItem);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectViews(View parent) {
        super.injectViews(parent);
        subscribeSmsPriceMsg = parent.findViewById(R.id.subscribe_sms_price_msg);
        subscribeSmsSignoutMsg = parent.findViewById(R.id.subscribe_sms_signout_msg);
        subscribeSmsTermsCheckbox = parent.findViewById(R.id.subscribe_sms_terms_checkbox);
        subscribeSmsTermsText = parent.findViewById(R.id.subscribe_sms_terms_text);
        subscribeFooterCheckLayout = parent.findViewById(R.id.subscribe_footer_check_layout);
    }

    @Override
    public void onMobileOperatorRestoreSuccess() {
        // Restore and new subscription both end the same way: the default success message, then
        // the inherited onSuccess.
        showMessage(getDefaultSuccessMsg());
        onSuccess();
    }

    @Override
    public void onMobileOperatorSubscriptionSuccess() {
        showMessage(getDefaultSuccessMsg());
        onSuccess();
    }

    @Override
    public void onMobileOperatorRestoreCheckingSuccess(String serverPincode) {
        if (null != onFragmentInteractionListener) {
            onFragmentInteractionListener.hideProgressBar();
        }
        // Kept so sendPin can compare the entered pin against it before subscribing.
        this.serverPincode = serverPincode;
        // Outside restore mode, the user is asked to confirm, and the confirmation switches to
        // restore mode. Inside restore mode the callback only confirms a resend when resendCode is
        // set.
        if (!isRestoreMode) {
            UiUtils.showDialog(
                    getActivity(),
                    R.string.subscription_already_user_title,
                    R.string.subscription_already_user,
                    R.string.ok,
                    this::handleRestoreMode
            );
        } else {
            //is "RESTORE" layout visible, a pin was resent.
            if (resendCode) {
                showMessage(getString(R.string.resend_pin_success));
            }
        }
    }

    /**
     * Switches from phone entry to pin entry without calling setupPinLayout, so the terms views
     * keep their current visibility. The phone section is hidden and a resend link is added. The
     * send button now validates the pin and calls the inherited sendPin, which skips this class's
     * terms check. Done on the keyboard clicks send. The method ends by calling the inherited
     * sendPhone, which bypasses this class's subscription check, to request a pin for the restore.
     */
    private void handleRestoreMode() {
        //is "RESTORE" mode.
        isRestoreMode = true;
        isPhoneLayout = false;
        phoneLayout.setVisibility(View.GONE);
        resendTextView.setVisibility(View.VISIBLE);
        resendTextView.setOnClickListener(v -> {
            resendCode = true;
            resend();
        });
        //change layout.
        pinLayout.setVisibility(View.VISIBLE);
        send.setText(R.string.login_button_continue_text);
        ValidationPolicy.validatePinCode(pinEditText, send, () -> super.sendPin());
        pinEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                send.performClick();
                return true;
            }
            return false;
        });
        sectionTitleText.setText(super.getPinLayoutTitle());
        //resend a new pin code for restore method
        super.sendPhone();
    }

    @Override
    public void onMobileOperatorSubscriptionCheckingSuccess(String serverPincode) {
        if (null != onFragmentInteractionListener) {
            onFragmentInteractionListener.hideProgressBar();
        }
        this.serverPincode = serverPincode;
        // A resend keeps the current pin layout and only shows a confirmation. The first request
        // moves to the pin layout with onShowCorrectLayout(false).
        if (resendCode) {
            showMessage(getString(R.string.resend_pin_success));
        } else {
            isPhoneLayout = false;
            onShowCorrectLayout(isPhoneLayout);
        }
    }

    @Override
    protected String getPhoneLayoutTitle() {
        return getString(R.string.subscribe_by_phone_description);
    }

    @Override
    public void sendPhone() {
        if (null != phoneEditText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        }

        if (null != onFragmentInteractionListener) {
            onFragmentInteractionListener.showProgressBar();
        }

        // On a resend, the already-subscribed check is skipped and a new subscription pin is
        // requested directly.
        if (resendCode) {
            mobileBilling.checkAndRequestPinCodeForSubscription(
                    inAppItem.getCode(),
                    PhoneMask.unmask(phoneEditText.getText().toString()),
                    inAppItem.getMethod(),
                    inAppItem.getName().toLowerCase()
            );
        } else {
            //Check if user is already subscribed to this service.
            mobileBilling.isMsisdnSubscribed(PhoneMask.unmask(phoneEditText.getText().toString()))
                    .subscribe(
                            subscriptionStatus -> {
                                // There are three outcomes. A subscribed status triggers a server
                                // profile check with the current user's token and device id, and
                                // its result goes to onCheckProfileUser. A status equal to
                                // SUBSCRIBED-FAKE, ignoring case, goes straight to a carrier
                                // restore with a fixed second argument. Any other status,
                                // including an empty one, requests a subscription pin for the
                                // item.
                                if (isUserSubscribed(subscriptionStatus)) {
                                    Repository.with().forUser().checkProfile(
                                            ContextInfo.getInstance().getUserManager().getUser().getToken(),
                                            PhoneMask.unmask(phoneEditText.getText().toString()),
                                            null,
                                            ContextInfo.getInstance().getSecurityManager().getDeviceId()).subscribe(
                                            onCheckProfileUser(),
                                            throwable -> onError(throwable, getString(R.string.default_login_error))
                                    );
                                } else if (!TextUtils.isEmpty(subscriptionStatus) && subscriptionStatus.toUpperCase().equals("SUBSCRIBED-FAKE")) {
                                    mobileBilling.restore(PhoneMask.unmask(phoneEditText.getText().toString()), "1234");
                                } else {
                                    mobileBilling.checkAndRequestPinCodeForSubscription(
                                            inAppItem.getCode(),
                                            PhoneMask.unmask(phoneEditText.getText().toString()),
                                            inAppItem.getMethod(),
                                            inAppItem.getName().toLowerCase()
                                    );
                                }
                            },
                            throwable -> onError(throwable, getString(R.string.default_login_error)));
        }
    }

    @Override
    public void onError(final Throwable throwable, final String errorCustomMsg) {
        // A USER_NOT_FOUND service error re-enables the inputs and reports a subscription error
        // through the host activity instead of the default handling. The cast requires the host to
        // be a StartBaseActivity. Every other error goes to the inherited onError.
        if (null != throwable && throwable instanceof ServicesErrorException &&
                ((ServicesErrorException) throwable).getErrorDetail().equals(SERVICES_ERROR.USER_NOT_FOUND)) {
            setViewsEnabled(true);
            ((StartBaseActivity) getActivity()).onError(null, getString(R.string.error_subscription_default));
            return;
        }
        super.onError(throwable, errorCustomMsg);
    }

    /**
     * Chooses the next step for a number that is already subscribed, based on the returned
     * profile. The checks run in this order: phone, email, document. A phone number leads to the
     * dialog and then restore mode. An email or a document leads to the dialog and then the
     * matching login screen. A profile with none of these enters restore mode at once, with no
     * dialog. A null user continues with a subscription pin request. A user with both a phone
     * number and an email takes the phone branch.
     */
    private Action1<User> onCheckProfileUser() {
        return user -> {
            // Resets the pin field and marks the phone layout before any branch runs.
            isPhoneLayout = true;
            pinEditText.setText("");
            pinEditText.setError(null);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                    // Each dialog branch acts only while a listener is attached. Without one,
                    // nothing is shown and the progress bar stays as it is.
                    if (null != onFragmentInteractionListener) {
                        onFragmentInteractionListener.hideProgressBar();

                        //is "RESTORE" mode.
                        UiUtils.showDialog(
                                getActivity(),
                                R.string.subscription_already_user_title,
                                R.string.subscription_already_user,
                                R.string.ok,
                                this::handleRestoreMode
                        );
                    }
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    if (null != onFragmentInteractionListener) {
                        onFragmentInteractionListener.hideProgressBar();

                        UiUtils.showDialog(
                                getActivity(),
                                R.string.subscription_already_user_title,
                                R.string.subscription_already_user,
                                R.string.ok,
                                () -> {
                                    onFragmentInteractionListener.hideProgressBar();
                                    ((StartBaseActivity) requireActivity()).onLoginByEmailPressed(user);
                                }
                        );
                    }
                } else if (!TextUtils.isEmpty(user.getDocument())) {
                    if (null != onFragmentInteractionListener) {
                        onFragmentInteractionListener.hideProgressBar();

                        UiUtils.showDialog(
                                getActivity(),
                                R.string.subscription_already_user_title,
                                R.string.subscription_already_user,
                                R.string.ok,
                                () -> {
                                    onFragmentInteractionListener.hideProgressBar();
                                    ((StartBaseActivity) requireActivity()).onLoginByDocumentPressed(user);
                                }
                        );
                    }
                } else {
                    handleRestoreMode();
                }
            } else {
                //Continue subscription
                mobileBilling.checkAndRequestPinCodeForSubscription(
                        inAppItem.getCode(),
                        PhoneMask.unmask(phoneEditText.getText().toString()),
                        inAppItem.getMethod(),
                        inAppItem.getName().toLowerCase()
                );
            }
        };
    }

    @Override
    protected void setupPhoneLayout() {
        super.setupPhoneLayout();
        // Clearing the flag here means a later restore check on the phone step opens the
        // already-subscribed dialog again.
        isRestoreMode = false;
        subscribeSmsPriceMsg.setVisibility(View.GONE);
        subscribeSmsSignoutMsg.setVisibility(View.GONE);
        subscribeSmsTermsCheckbox.setVisibility(View.GONE);
        subscribeSmsTermsText.setVisibility(View.GONE);
        subscribeFooterCheckLayout.setVisibility(View.GONE);
        // The button reads the continue text, a space, then the item's price string from the
        // in-app manager.
        send.setText(getString(R.string.subscription_button_continue_text) + " " + ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inAppItem));
    }

    @Override
    public void sendPin() {
        if (null != pinEditText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinEditText.getWindowToken(), 0);
        }
        // An unchecked box turns both the box and its label to the error color and stops. The
        // checkbox listener set in setupPinLayout restores the normal color on the next toggle.
        if (!subscribeSmsTermsCheckbox.isChecked()) {
            subscribeSmsTermsCheckbox.setTextColor(getResources().getColor(R.color.error_color));
            subscribeSmsTermsText.setTextColor(getResources().getColor(R.color.error_color));
            Toast.makeText(getContext(), R.string.subscription_sms_terms_check_error, Toast.LENGTH_SHORT).show();
        } else {
            // With a server pin, the entered pin must pass PinCodeValidator against it before
            // subscribe runs. With none, the entered pin is sent to subscribe unchecked.
            if (null != serverPincode) {
                if (PinCodeValidator.validateIt(pinEditText, serverPincode, getDefaultPinErrorMsg())) {
                    if (null != onFragmentInteractionListener) {
                        onFragmentInteractionListener.showProgressBar();
                    }
                    mobileBilling.subscribe(
                            PhoneMask.unmask(phoneEditText.getText().toString()),
                            pinEditText.getText().toString(),
                            inAppItem.getCode()
                    );
                }
            } else {
                if (null != onFragmentInteractionListener) {
                    onFragmentInteractionListener.showProgressBar();
                }
                mobileBilling.subscribe(
                        PhoneMask.unmask(phoneEditText.getText().toString()),
                        pinEditText.getText().toString(),
                        inAppItem.getCode()
                );
            }
        }
    }

    @Override
    protected void setupPinLayout() {
        super.setupPinLayout();
        subscribeSmsPriceMsg.setVisibility(View.VISIBLE);
        subscribeSmsSignoutMsg.setVisibility(View.VISIBLE);
        subscribeSmsTermsCheckbox.setVisibility(View.VISIBLE);
        subscribeSmsTermsText.setVisibility(View.VISIBLE);
        subscribeFooterCheckLayout.setVisibility(View.VISIBLE);
        // Uses the item's own instructions when present, otherwise the price message formatted
        // with the item's price.
        subscribeSmsPriceMsg.setText(TextUtils.isEmpty(inAppItem.getInstructions()) ? getString(R.string.subscribe_sms_price_msg,
                ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inAppItem)) : inAppItem.getInstructions());
        // The sign-out message is shown a few lines above and hidden again here, so on the pin
        // layout it ends up hidden.
        subscribeSmsSignoutMsg.setVisibility(View.GONE);
        send.setText(getString(R.string.subscription_button_subscribe_text));

        subscribeSmsTermsText.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.settings_item_use_terms));
            // Opens the configured terms URL in the app's web view, with ?app=android appended.
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
            startActivity(intent);
        });
        subscribeSmsTermsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            subscribeSmsTermsCheckbox.setTextColor(getResources().getColor(R.color.default_tertiary_color));
            subscribeSmsTermsText.setTextColor(getResources().getColor(R.color.default_tertiary_color));
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_subscribe_by_phone;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the billing helper before the base class handles it.
        mobileBilling.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
