/*
 * Gathers form validation setup and related presentation rules as static methods. Each validate
 * method sets input types or length filters on its fields where needed. It then builds a Blorm
 * chain that pairs each field with a validator, uses submitView as the submit trigger, and runs
 * action on success. Length limits and input types come from getters here. The last two methods
 * pick a subscription item from the in-app manager and render its trial or price text.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import br.com.bloder.blormlib.Blorm;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.CustomTypefaceSpan;
import com.draroren.minutocarreira.utils.SimpleSupplier;
import com.draroren.minutocarreira.utils.validations.CpfCnpjValidator;
import com.draroren.minutocarreira.utils.validations.CpfValidator;
import com.draroren.minutocarreira.utils.validations.EmailValidator;
import com.draroren.minutocarreira.utils.validations.FullNameValidator;
import com.draroren.minutocarreira.utils.validations.NameValidator;
import com.draroren.minutocarreira.utils.validations.PhoneValidator;
import com.draroren.minutocarreira.utils.validations.PinCodeValidator;
import com.draroren.minutocarreira.utils.validations.TextValidator;
import com.draroren.minutocarreira.utils.validations.VoucherValidator;

public class ValidationPolicy {

    public static void validateFullName(TextView editText, View submitView, Runnable action) {
        // Requests word capitalization together with the person-name variation.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // setFilters replaces any filters already on the view with this single cap from
        // getUserNameMaxLength, 90 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getUserNameMaxLength())});
        new Blorm.Builder()
                .field(editText)
                .is(ValidationPolicy.isFullNameValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static Validation isFullNameValid() {
        return new FullNameValidator();
    }

    /**
     * Prepares name, email and both password fields, then chains phone, CpfCnpj, password, email
     * and name in that order. conf receives the length filter.
     */
    public static void validateCompleteRegistration(TextView name, TextView mail, TextView pass, TextView conf, TextView cpfCnpj, TextView phone, View submitView, Runnable action) {
        editName(name);
        editMail(mail);
        editPassword(pass);
        editPassword(conf);

        new Blorm.Builder()
                .field(phone)
                .is(isPhoneValid())
                .andField(cpfCnpj)
                .is(isCpfCnpjValid())
                .andField(pass)
                .is(isPasswordValid())
                .andField(mail)
                .is(isEmailValid())
                .andField(name)
                .is(isNameValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * Same preparation without phone and document fields. Here the confirmation field is also
     * checked with the password validator.
     */
    public static void validateCompleteRegistration(TextView name, TextView mail, TextView pass, TextView conf, View submitView, Runnable action) {
        editName(name);
        editMail(mail);
        editPassword(pass);
        editPassword(conf);

        new Blorm.Builder()
                .field(name)
                .is(isNameValid())
                .andField(mail)
                .is(isEmailValid())
                .andField(pass)
                .is(isPasswordValid())
                .andField(conf)
                .is(isPasswordValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * For forms without a name: prepares and validates email and both password fields in that
     * order.
     */
    public static void validateCompleteRegistration(TextView mail, TextView pass, TextView conf, View submitView, Runnable action) {
        editMail(mail);
        editPassword(pass);
        editPassword(conf);

        new Blorm.Builder()
                .field(mail)
                .is(isEmailValid())
                .andField(pass)
                .is(isPasswordValid())
                .andField(conf)
                .is(isPasswordValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * Uses the profile-edit validator, so an empty password field counts as valid.
     */
    public static void validateProfileEdit(TextView password, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(password)
                .is(isProfileEditValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * Sets the name and email input types and the name length cap, then validates name, email and
     * both password fields.
     */
    public static void validateSignIn(TextView name, TextView mail, TextView phone, TextView pass, TextView conf, View submitView, Runnable action) {
        name.setInputType(getUserNameInputType());
        mail.setInputType(getEmailInputType());
        name.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getUserNameMaxLength())});

        new Blorm.Builder()
                .field(name)
                .is(isNameValid())
                .andField(mail)
                .is(isEmailValid())
                .andField(pass)
                .is(isPasswordValid())
                .andField(conf)
                .is(isPasswordValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static void validatePassword(TextView mail, TextView name, TextView phone, TextView pass, TextView conf, View submitView, Runnable action) {
        // Both password fields are capped at 16 characters, which with the minimum of 8 leaves
        // lengths 8 to 16 as acceptable.
        pass.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getPasswordNameMaxLength())});
        conf.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getPasswordNameMaxLength())});

        new Blorm.Builder()
                .field(mail)
                .is(isEmailValid())
                .andField(phone)
                .is(isPhoneValid())
                .andField(pass)
                .is(isPasswordValid())
                .andField(conf)
                .is(isPasswordValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * Only email and phone are checked, with no input type or filter changes.
     */
    public static void validateFirstAccess(TextView username, TextView phone, TextView mail, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(mail)
                .is(isEmailValid())
                .andField(phone)
                .is((ValidationPolicy.isPhoneValid()))
                .onSuccess(action::run)
                .onSubmit(submitView);
    }



    public static void validateLogin(TextView username, View submitView, Runnable action) {
        username.setInputType(getEmailInputType());

        new Blorm.Builder()
                .field(username)
                .is(isEmailValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * Single-field chains like this one leave the field's input type and filters as they are.
     */
    public static void validateCPFCNPJ(TextView cpf, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(cpf)
                .is(isCpfCnpjValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static void validatePhoneNumber(TextView phoneNumber, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(phoneNumber)
                .is(isPhoneValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static void validateVoucher(TextView pinCode, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(pinCode)
                .is(isVoucherValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static void validatePinCode(TextView pinCode, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(pinCode)
                .is(isPinCodeValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    /**
     * setTypeface must follow setInputType, because setting a password input type switches the
     * view to a monospace typeface.
     */
    public static void setInputTypePassword(Context context, EditText senha) {
        senha.setInputType(getPasswordInputType());
        senha.setTypeface(ResourcesCompat.getFont(context, R.font.general));
        senha.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getPasswordNameMaxLength())});
    }

    /**
     * Upper bound for password fields, applied through LengthFilter and paired with
     * getPasswordMinLength.
     */
    public static int getPasswordNameMaxLength() {
        return 16;
    }

    /**
     * The current, new and confirmation fields are all checked with the same password rules.
     */
    public static void validateChange(TextView senhaAtual, TextView senhaNova, TextView senhaConfirmar, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(senhaAtual)
                .is(isPasswordValid())
                .andField(senhaNova)
                .is(isPasswordValid())
                .andField(senhaConfirmar)
                .is(isPasswordValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }

    public static Validation isCpfCnpjValid() {
        return  new CpfCnpjValidator();
    }

    public static Validation isNameValid() {
        return new NameValidator();
    }

    public static Validation isEmailValid() {
        return new EmailValidator();
    }

    public static Validation isPinCodeValid() {
        return new PinCodeValidator();
    }

    public static Validation isVoucherValid() {
        return new VoucherValidator();
    }

    public static Validation isPhoneValid() {
        return new PhoneValidator();
    }

    public static Validation isUsernameValid() {  return new CpfValidator(); }

    /**
     * Unlike isPasswordValid, this validator lets empty input pass.
     */
    public static Validation isProfileEditValid() { return new DrarorenProfileEditValidator(); }

    public static boolean isProfileEditVisible() { return true; }

    /**
     * Checks the message text first, then email, then name.
     */
    public static void validateContactUs(AppCompatEditText name, AppCompatEditText mail, AppCompatEditText text, View submitView, Runnable action) {
        new Blorm.Builder()
                .field(text)
                .is(ValidationPolicy.isTextValid())
                .andField(mail)
                .is(isEmailValid())
                .andField(name)
                .is(isNameValid())
                .onSuccess(action::run)
                .onSubmit(submitView);
    }


    /**
     * Used by both password validators, which accept a length greater than this value minus one,
     * i.e. 8 or more.
     */
    public static int getPasswordMinLength() {
        return 8;
    }

    /**
     * Runs the password check directly, with no Blorm chain and no error shown. For example, a
     * twelve-character non-blank text returns true.
     */
    public static boolean isPasswordValid(EditText passwordEditText) {
        return new DrarorenPasswordValidator(passwordEditText).validateIt();
    }

    /**
     * Applies the name input type and replaces the field's filters with the 90-character cap.
     */
    private static void editName(TextView name) {
        name.setInputType(getUserNameInputType());
        name.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getUserNameMaxLength())});
    }

    private static void editMail(TextView mail) {
        mail.setInputType(getEmailInputType());
    }

    /**
     * Replaces the field's filters with the 16-character cap and leaves its input type unchanged.
     */
    private static void editPassword(TextView password) {
        password.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(getPasswordNameMaxLength())});
    }

    /**
     * Returns a new unbound instance per call. The validator keeps the first field it runs on, so
     * a single instance reused across fields would keep checking the first one.
     */
    public static Validation isPasswordValid() { return new DrarorenPasswordValidator(); }

    public static int getEmailInputType() {
        return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    public static int getPasswordInputType() {
        // The password variation is combined with TYPE_CLASS_TEXT because a variation qualifies an
        // input class.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    public static int getUserNameInputType() {
        return InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    /**
     * Shared cap for name fields.
     */
    public static int getUserNameMaxLength() { return 90; }

    public static SimpleSupplier<Fragment> onForgotPasswordClick(TextView textView) {
        return null;
    }

    public static Validation isTextValid() { return new TextValidator(); }

    /**
     * Reuses the password validator's error display with a caller's message. The message takes
     * precedence over the length-based texts, and the end-icon hiding and focus request still
     * apply.
     */
    public static void showPasswordError(EditText editText, String error) {
        DrarorenPasswordValidator validator = new DrarorenPasswordValidator(editText);
        validator.setErrorMessage(error);
        validator.onError();
    }

    public static boolean showSubscriptionButton() {
        // Starts from the trial item, then prefers the first active item whose store name,
        // lowercased, equals "google".
        InAppItem subscription = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();

        for (InAppItem inAppItem: ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
            if(inAppItem.getStore().toLowerCase().equals("google")) {
                subscription = inAppItem;
                break;
            }
        }

        // True when a trial item or such an active item exists. With no trial item and only active
        // items from other stores, it is false.
        if (subscription != null) {
            return true;
        }
        return false;
    }

    public static void customizeSubscriptionLayout(Context context, View view) {
        // Repeats showSubscriptionButton's selection so the chosen item is at hand for its trial
        // period or price.
        InAppItem subscription = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();

        for (InAppItem inAppItem: ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
            if(inAppItem.getStore().toLowerCase().equals("google")) {
                subscription = inAppItem;
                break;
            }
        }

        if (subscription != null && showSubscriptionButton()) {

            // Trial text needs the stored trial setting on and a positive trial period on the
            // chosen item. For example, an active store item with period 0 falls to the price text
            // even when the trial item has a period.
            if (new AppPreferences(context).isTrialEnabled().get() && subscription != null && subscription.getTrialPeriod() > 0) {
                SpannableStringBuilder text = new SpannableStringBuilder();

                SpannableString span1 = new SpannableString(context.getString(R.string.trial_text_enabled_start));
                // Sizes are in dp because the second argument is true: 15 for the opening text, 16
                // bold uppercase for the middle, and 14 in the light font for the ending.
                span1.setSpan(new AbsoluteSizeSpan(15, true), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The trial period fills the middle string's format argument before the result is
                // uppercased.
                SpannableString span2 = new SpannableString(context.getString(R.string.trial_text_enabled_middle, subscription.getTrialPeriod()).toUpperCase());
                span2.setSpan (new AbsoluteSizeSpan(16, true), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString span3 = new SpannableString(context.getString(R.string.trial_text_enabled_end));
                span3.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(context, R.font.light)), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span3.setSpan (new AbsoluteSizeSpan(14, true), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Appending keeps each part's spans, so the three styles sit side by side in one
                // text.
                text.append(span1);
                text.append(span2);
                text.append(span3);

                ((AppCompatTextView) view.findViewById(R.id.trial_text)).setText(text);
            } else {
                SpannableStringBuilder text = new SpannableStringBuilder();

                SpannableString span1 = new SpannableString(context.getString(R.string.trial_text_disabled_start));
                span1.setSpan(new AbsoluteSizeSpan(15, true), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The price from the in-app manager takes the trial period's place, with the same
                // three-part sizes and fonts.
                SpannableString span2 = new SpannableString(context.getString(R.string.trial_text_disabled_middle, ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(subscription)).toUpperCase());
                span2.setSpan(new AbsoluteSizeSpan(16, true), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString span3 = new SpannableString(context.getString(R.string.trial_text_disabled_end));
                span3.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(context, R.font.light)), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span3.setSpan (new AbsoluteSizeSpan(14, true), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.append(span1);
                text.append(span2);
                text.append(span3);

                ((AppCompatTextView) view.findViewById(R.id.trial_text)).setText(text);
            }
        }
    }
}
