/*
 * Variant of the phone login fragment for a voucher-style code. It builds its arguments, wires the
 * PIN entry with voucher validation, resend and the keyboard Done action, and supplies its own
 * layout, texts, error message and the access plan name voucher. A number counts as subscribed
 * only when it reads VOUCHER.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.draroren.contextinapp.mobileoperatorbilling.MobileOperatorBillingListener;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.ValidationPolicy;

public class LoginByPhoneFixedFragment extends LoginByPhoneFragment implements MobileOperatorBillingListener {

    /**
     * isPhoneLayout is always stored; the in-app item, login option and user are put only when
     * non-null, so code reading these arguments must cope with missing keys.
     */
    public static LoginByPhoneFixedFragment newInstance(boolean phoneAlready, final InAppItem target, final AuthenticationMethods authenticationMethods, final User targetUser) {
        final LoginByPhoneFixedFragment fragment = new LoginByPhoneFixedFragment();
        final Bundle params = new Bundle();
        params.putBoolean("isPhoneLayout", phoneAlready);
        if (target != null)
            params.putParcelable("inAppItem", target);
        if (authenticationMethods != null)
            params.putParcelable("targetLoginOption", authenticationMethods);
        if (targetUser != null)
            params.putParcelable("targetUser", targetUser);

        fragment.setArguments(params);
        return fragment;
    }

    @Override
    protected void setupPinLayout() {
        accessProblemPasswordPin.setOnClickListener(v -> accessProblem());

        ValidationPolicy.validateVoucher(pinEditText, send, this::sendPin);

        resendTextView.setOnClickListener(v -> {
            resendCode = true;
            resend();
        });

        // The keyboard's Done action clicks send, so it takes the same path as tapping the button;
        // other actions return false and keep their default handling.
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

    @Override
    public boolean isUserSubscribed(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)){
            return false;
        }
        return phoneNumber.toUpperCase().equals("VOUCHER");
    }

    @Override
    protected String getDefaultPinErrorMsg() {
        return getString(R.string.login_mobileoperator_error_sms_invalid);
    }

    @Override
    protected String getPinLayoutTitle() {
        return getString(R.string.login_by_phone_fixed_description);
    }

    @Override
    protected String getAccessPlan() {
        // Fixed plan name reported for this flow.
        return "voucher";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login_by_phone_fixed;
    }

}
