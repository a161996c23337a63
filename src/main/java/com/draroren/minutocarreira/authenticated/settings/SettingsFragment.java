/*
 * Builds the account settings screen: it inflates the layout, finds its views, wires the click
 * actions once in init, and recomputes which profile and account rows are shown on every onResume
 * from the current user's access plan (FREEMIUM, VOUCHER, BUNDLE or SUBSCRIPTION). Email, phone
 * and document are read from the user in encrypted form and decrypted through the security manager
 * before display. Unsubscribe and logout each ask for confirmation, then show a blocking progress
 * dialog kept in mProgressDialog. The billing callbacks, the sync error handler, onResume and
 * onDestroy are where that dialog gets dismissed. The fragment is its own
 * MobileOperatorBillingListener, so the outcome of a cancellation returns through
 * onMobileOperatorCancelledSuccess or onMobileOperatorError.
 */
package com.draroren.minutocarreira.authenticated.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.DateUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.mobileoperatorbilling.MobileOperatorBilling;
import com.draroren.contextinapp.mobileoperatorbilling.MobileOperatorBillingListener;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextinapp.storebilling.ACTION_TYPE;
import com.draroren.contextuserb2c.UserManager;
import com.draroren.contextuserb2c.model.Subscription;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.model.Voucher;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.animation.AnimateContent;
import com.draroren.minutocarreira.animation.AnimateContentBase;
import com.draroren.minutocarreira.animation.AnimationManager;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.ContactUsPolicy;
import com.draroren.minutocarreira.custom.RestoreActivity;
import com.draroren.minutocarreira.custom.TitleUtils;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.CustomTypefaceSpan;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.mask.CpfCnpjMask;
import com.draroren.minutocarreira.utils.mask.PhoneMask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class SettingsFragment extends Fragment implements MobileOperatorBillingListener {
    public static final int COMPLETE_REGISTRATION_ACTIVITY_TAG = 58290;

    private LinearLayout mLinearLayoutProfile;
    private AppCompatTextView mTextViewProfileEdit;
    /**
     * Wraps the account status text and is the tap target that opens UserPlanActivity; it is
     * hidden whenever the plan has an empty display name.
     */
    private View mTextViewAccountStatusLayout;
    private AppCompatTextView mTextViewAccountStatus;
    private AppCompatTextView mTextViewContactUs;
    private AppCompatTextView mTextViewContactInfo;
    private AppCompatTextView mTextViewUnsubscribe;
    private AppCompatTextView mTextViewRenewTitle;
    private AppCompatTextView mTextViewRenewDate;
    private AppCompatTextView mTextViewHelp;
    private AppCompatTextView mTextViewFaq;
    private AppCompatTextView mTextViewTerms;
    private AppCompatTextView mTextViewPrivacy;
    private AppCompatTextView mTextViewLogout;
    private AppCompatTextView mTextViewCancelSms;
    private View mTrialLayout;
    private Button mTrialButton;
    private View mLinearLayoutAccountContainer;
    private View mLinearLayoutPaymentTypeContainer;
    private View mLinearLayoutPaymentPriceContainer;
    private AppCompatTextView mTextViewPaymentPriceContainer;
    private LinearLayout mLinearLayoutRenewContainer;
    private AppCompatTextView mTextViewPaymentType;
    private AppCompatTextView mTextViewPhone;
    private AppCompatTextView mTextViewDocument;
    private View mViewLayoutPhone;
    private View mViewLayoutDocument;
    /**
     * Root of the inflated layout; init hides it and then hands it to AnimationManager with the
     * show animation.
     */
    private View mViewRooLayout;
    private AppCompatTextView mTextViewProfileRestore;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * logout uses it to post onLogout(true) instead of calling it inside the dialog or sync
     * callback.
     */
    Handler mHandlerSettings = new Handler();
    /**
     * Holds the single blocking dialog opened by the unsubscribe or logout confirmation; a new
     * confirmation replaces the reference, and it is only set back to null in onDestroy.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Created in onCreate, before any view exists, so the unsubscribe action always finds it; the
     * fragment is passed both as host and as listener.
     */
    private MobileOperatorBilling mobileBilling;
    private AppCompatTextView mTextViewEmail;
    private View mViewLayoutEmail;

    /**
     * The arguments bundle is empty; nothing in this fragment reads it.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this twice makes this fragment receive every MobileOperatorBillingListener
        // callback declared below.
        mobileBilling = new MobileOperatorBilling(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // injectViews must run first because applyTheme's siblings, init and every config method
        // dereference the view fields it fills.
        injectViews(view);
        injectExtras();
        applyTheme();
        init();
        return view;
    }

    private void applyTheme() {
        // Needs an attached activity, which onCreateView guarantees; the colour comes from
        // TitleUtils for the current context.
        getActivity().getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
    }

    /**
     * Sets up listeners and static content once per view creation; row visibility that depends on
     * the user is left to onResume, which runs after this and again whenever the screen returns to
     * the foreground.
     */
    public void init() {
        configProfileEdit();
        configAccountStatus();
        configAccountPremium();
        configProfileRestore();
        configUnsubscribe();
        configLogout();
        configFaq();
        configHelp();
        configTerms();
        configPrivacy();
        configContactUs();
        configContactInfo();

        // The masking watchers reformat whatever text is later set into these fields, so the
        // decrypted phone and document from configProfileSection are shown formatted.
        mTextViewPhone.addTextChangedListener(PhoneMask.get(mTextViewPhone));
        mTextViewDocument.addTextChangedListener(CpfCnpjMask.get(mTextViewDocument));

        List<AnimateContent> animateContentList = new ArrayList<>();
        // Made invisible before the show animation is queued so the layout does not appear at full
        // opacity before animating in.
        mViewRooLayout.setVisibility(View.INVISIBLE);
        animateContentList.add(new AnimateContentBase(mViewRooLayout) {
            @Override
            public int getAnimation() {
                return R.anim.show;
            }
        });
        new AnimationManager(getContext()).startAnimation(animateContentList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a dialog left open by unsubscribe or logout, for example when
        // onMobileOperatorCancelledSuccess calls onResume; the reference itself is kept.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Both sections are rebuilt on each resume so edits made in other screens, such as profile
        // editing or plan changes, show up on return.
        configAccountSection();
        configProfileSection();
    }

    @Override
    public void onDestroy() {
        // Dismissed and cleared before the fragment is destroyed so the dialog does not outlive
        // its window and later dismiss calls skip it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    private void injectViews(View view) {
        mLinearLayoutProfile = view.findViewById(R.id.settings_linearlayout_profile_container);
        mTextViewLogout = view.findViewById(R.id.settings_textview_logout);
        mTextViewProfileEdit = view.findViewById(R.id.settings_textview_profile_edit);
        mTextViewAccountStatusLayout = view.findViewById(R.id.settings_textview_account_status_layout);
        mTextViewAccountStatus = view.findViewById(R.id.settings_textview_account_status);
        mTextViewPaymentType = view.findViewById(R.id.settings_textview_payment_type);
        mTextViewContactUs = view.findViewById(R.id.settings_textview_contact_us);
        mTextViewContactInfo = view.findViewById(R.id.settings_textview_contact_info);
        mTextViewUnsubscribe = view.findViewById(R.id.settings_textview_unsubscribe);
        mTextViewRenewTitle = view.findViewById(R.id.settings_textview_renew_title);
        mTextViewRenewDate = view.findViewById(R.id.renew_date);
        mTextViewHelp = view.findViewById(R.id.settings_textview_help);
        mTextViewFaq = view.findViewById(R.id.settings_textview_faq);
        mTextViewTerms = view.findViewById(R.id.settings_textview_use_terms);
        mTextViewPrivacy = view.findViewById(R.id.settings_textview_privacy);
        mTextViewCancelSms = view.findViewById(R.id.settings_textview_cancel_sms);
        mLinearLayoutAccountContainer = view.findViewById(R.id.settings_linearlayout_account_container);
        mTrialButton = view.findViewById(R.id.trial_btn);
        mTrialLayout = view.findViewById(R.id.trial_layout);
        mLinearLayoutPaymentTypeContainer = view.findViewById(R.id.settings_linearlayout_payment_type_container);
        mLinearLayoutPaymentPriceContainer = view.findViewById(R.id.settings_linearlayout_payment_price_container);
        mTextViewPaymentPriceContainer = view.findViewById(R.id.settings_textview_payment_price);
        mLinearLayoutRenewContainer = view.findViewById(R.id.settings_linearlayout_renew_container);
        mTextViewPhone = view.findViewById(R.id.settings_textview_account_phone);
        mTextViewDocument = view.findViewById(R.id.settings_textview_account_document);
        mViewLayoutPhone = view.findViewById(R.id.settings_account_phone_layout);
        mViewLayoutDocument = view.findViewById(R.id.settings_account_document_layout);
        mTextViewEmail = view.findViewById(R.id.settings_textview_account_email);
        mViewLayoutEmail = view.findViewById(R.id.settings_account_email_layout);
        mViewRooLayout = view.findViewById(R.id.root_layout);
        mTextViewProfileRestore = view.findViewById(R.id.settings_textview_profile_restore);

        // On API 23 and lower the end drawable of the status text (index 2 of the relative
        // compound drawables: start, top, end, bottom) is tinted with the tertiary colour; any
        // exception here is swallowed so view lookup still completes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                ImageUtil.setColorFilter(mTextViewAccountStatus.getCompoundDrawablesRelative()[2],
                        ContextCompat.getColor(getContext(), R.color.default_transparent_tertiary_color));
            } catch (Exception exception) {
                // ignore
            }
        }
    }

    /**
     * For each of email, phone and document, the row is shown only when the stored (encrypted)
     * value is non-empty, and the text is the decrypted value; then the profile container, edit
     * and logout visibility are chosen from ValidationPolicy and the plan type.
     */
    private void configProfileSection() {
        if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail())) {
            mViewLayoutEmail.setVisibility(View.VISIBLE);
            String email = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail());
            mTextViewEmail.setText(email);
        } else {
            mViewLayoutEmail.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getPhoneNumber())) {
            mViewLayoutPhone.setVisibility(View.VISIBLE);
            // The field is reset to empty before the decrypted number is set, so every resume
            // starts the masking watcher from a blank field instead of the previous value.
            mTextViewPhone.setText("");
            String phoneNumber = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getPhoneNumber());
            mTextViewPhone.setText(phoneNumber);
        } else {
            mViewLayoutPhone.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getDocument())) {
            mViewLayoutDocument.setVisibility(View.VISIBLE);
            mTextViewDocument.setText("");
            String document = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getDocument());
            mTextViewDocument.setText(document);
        } else {
            mViewLayoutDocument.setVisibility(View.GONE);
        }

        // When profile editing is allowed, logout hides only for a FREEMIUM user with no email,
        // and the edit entry hides for FREEMIUM and otherwise reads "register" without a name or
        // "edit" with one; when it is not allowed, edit is always hidden and logout hides only for
        // FREEMIUM.
        if (ValidationPolicy.isProfileEditVisible()) {
            mLinearLayoutProfile.setVisibility(View.VISIBLE);

            // The encrypted email is used only for the emptiness test, so no decryption is needed
            // here.
            String email = ((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail();
            // Example: a FREEMIUM user with an empty email gets logout GONE; the same user after
            // an email is stored gets logout VISIBLE on the next resume.
            if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM) && TextUtils.isEmpty(email)) {
                mTextViewLogout.setVisibility(View.GONE);
            } else {
                mTextViewLogout.setVisibility(View.VISIBLE);
            }

            if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM)) {
                mTextViewProfileEdit.setVisibility(View.GONE);
            } else {
                mTextViewProfileEdit.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getName())) {
                    mTextViewProfileEdit.setText(R.string.settings_item_register);
                } else {
                    mTextViewProfileEdit.setText(R.string.settings_item_edit);
                }
            }
        } else {
            // The profile container stays visible in both branches; only the logout entry differs
            // by plan type.
            if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM)) {
                mTextViewProfileEdit.setVisibility(View.GONE);
                mTextViewLogout.setVisibility(View.GONE);
                mLinearLayoutProfile.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutProfile.setVisibility(View.VISIBLE);
                mTextViewLogout.setVisibility(View.VISIBLE);
                mTextViewProfileEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips everything when the layout has no account container. Each plan branch sets the rows it
     * owns, because this reruns on every resume and a row left over from a previous plan type must
     * be reset; a plan type matching none of the four branches changes nothing.
     */
    private void configAccountSection() {
        if (mLinearLayoutAccountContainer == null) {
            return;
        }

        // FREEMIUM shows the restore entry only without an email and the trial area only when the
        // in-app list exists and has at least one item; payment, price, renew, cancel text and
        // unsubscribe are all hidden.
        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM)) {
            if (TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail())) {
                mTextViewProfileRestore.setVisibility(View.VISIBLE);
            } else {
                mTextViewProfileRestore.setVisibility(View.GONE);
            }
            if (ContextInfo.getInstance().getInAppManager().getInAppList() != null && ContextInfo.getInstance().getInAppManager().getInAppList().size() > 0) {
                mTrialLayout.setVisibility(View.VISIBLE);
            } else {
                mTrialLayout.setVisibility(View.GONE);
            }
            mLinearLayoutPaymentTypeContainer.setVisibility(View.GONE);
            mLinearLayoutPaymentPriceContainer.setVisibility(View.GONE);
            mLinearLayoutRenewContainer.setVisibility(View.GONE);
            mTextViewCancelSms.setVisibility(View.GONE);
            mTextViewUnsubscribe.setVisibility(View.GONE);

            // The status row uses the plan's display name and disappears when that name is null or
            // empty.
            if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDisplayName())) {
                mTextViewAccountStatusLayout.setVisibility(View.VISIBLE);
                mTextViewAccountStatus.setText(((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDisplayName());
            } else {
                mTextViewAccountStatusLayout.setVisibility(View.GONE);
            }
        } else if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.VOUCHER)) {
            // The cast relies on a VOUCHER plan type always being carried by a Voucher object; a
            // mismatch would throw ClassCastException.
            Voucher voucher = ((Voucher) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan());
            mLinearLayoutPaymentTypeContainer.setVisibility(View.GONE);
            mLinearLayoutPaymentPriceContainer.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(voucher.getDisplayName())) {
                mTextViewAccountStatusLayout.setVisibility(View.VISIBLE);
                mTextViewAccountStatus.setText(voucher.getDisplayName());
            } else {
                mTextViewAccountStatusLayout.setVisibility(View.GONE);
            }

            mTextViewProfileRestore.setVisibility(View.GONE);
            mTrialLayout.setVisibility(View.GONE);
            mTextViewUnsubscribe.setVisibility(View.GONE);
            mTextViewCancelSms.setVisibility(View.GONE);
            // The renew row is only turned on when an expiration exists; without one its
            // visibility is left as earlier code set it.
            if (voucher.getExpiration() != null) {
                mLinearLayoutRenewContainer.setVisibility(View.VISIBLE);

                Date expiration = voucher.getExpiration();
                // Example: an expiration of yesterday is before now, so the title reads as an
                // expiry date; an expiration next month reads as valid until; the date itself is
                // formatted by DateUtils in both cases.
                if (expiration != null && expiration.before(new Date())) {
                    mTextViewRenewTitle.setText(getString(R.string.settings_subscription_expire_date));
                } else {
                    mTextViewRenewTitle.setText(getString(R.string.settings_subscription_valid_until));
                }
                mTextViewRenewDate.setText(DateUtils.getDateFormatAsString(expiration));
            }
        } else if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.BUNDLE)) {
            // Fully qualified because android.os.Bundle is already imported under the same simple
            // name.
            com.draroren.contextuserb2c.model.Bundle bundle = ((com.draroren.contextuserb2c.model.Bundle) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan());
            // A bundle plan shows who bills it only when a payment operator is set; bundles never
            // show price, renew date or cancellation entries.
            if (!TextUtils.isEmpty(bundle.getPaymentOperator())) {
                mLinearLayoutPaymentTypeContainer.setVisibility(View.VISIBLE);
                mTextViewPaymentType.setText(bundle.getPaymentOperator());
            } else {
                mLinearLayoutPaymentTypeContainer.setVisibility(View.GONE);
            }
            mLinearLayoutPaymentPriceContainer.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(bundle.getDisplayName())) {
                mTextViewAccountStatusLayout.setVisibility(View.VISIBLE);
                mTextViewAccountStatus.setText(bundle.getDisplayName());
            } else {
                mTextViewAccountStatusLayout.setVisibility(View.GONE);
            }

            mTextViewProfileRestore.setVisibility(View.GONE);
            mTrialLayout.setVisibility(View.GONE);
            mLinearLayoutRenewContainer.setVisibility(View.GONE);
            mTextViewUnsubscribe.setVisibility(View.GONE);
            mTextViewCancelSms.setVisibility(View.GONE);
        } else if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.SUBSCRIPTION)) {
            // The cast relies on a SUBSCRIPTION plan type always being carried by a Subscription
            // object.
            Subscription subscription = ((Subscription) ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan());
            mTrialLayout.setVisibility(View.GONE);
            mTextViewProfileRestore.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(subscription.getDisplayName())) {
                mTextViewAccountStatusLayout.setVisibility(View.VISIBLE);
                mTextViewAccountStatus.setText(subscription.getDisplayName());
            } else {
                mTextViewAccountStatusLayout.setVisibility(View.GONE);
            }

            // Only a strictly positive price shows the price row, formatted by UserManager; zero
            // or a negative price hides it.
            if (subscription.getPrice() > 0) {
                mLinearLayoutPaymentPriceContainer.setVisibility(View.VISIBLE);
                mTextViewPaymentPriceContainer.setText(UserManager.getPriceAsString(subscription));
            } else {
                mLinearLayoutPaymentPriceContainer.setVisibility(View.GONE);
            }

            // Renewal details are shown only when the subscription has a payment operator and an
            // expiration; without an operator both payment and renew rows are hidden.
            if (!TextUtils.isEmpty(subscription.getPaymentOperator())) {
                mLinearLayoutPaymentTypeContainer.setVisibility(View.VISIBLE);
                mTextViewPaymentType.setText(subscription.getPaymentOperator());

                if (subscription.getExpiration() != null) {
                    mLinearLayoutRenewContainer.setVisibility(View.VISIBLE);
                    Date expiration = subscription.getExpiration();
                    // The title is chosen in steps: a past expiration gives the expiry-date title,
                    // a future one the next-renewal title, and then a status of 1 overrides either
                    // with the valid-until title. Example: status 1 with a date next week ends as
                    // valid until.
                    if (expiration != null && expiration.before(new Date())) {
                        mTextViewRenewTitle.setText(getString(R.string.settings_subscription_expire_date));
                        mTextViewUnsubscribe.setVisibility(View.GONE);
                    } else {
                        mTextViewRenewTitle.setText(getString(R.string.settings_subscription_next_renew));
                    }
                    if (subscription.getStatus() == 1) {
                        mTextViewRenewTitle.setText(getString(R.string.settings_subscription_valid_until));
                    }
                    mTextViewRenewDate.setText(DateUtils.getDateFormatAsString(expiration));
                } else {
                    mLinearLayoutRenewContainer.setVisibility(View.GONE);
                }
            } else {
                mLinearLayoutPaymentTypeContainer.setVisibility(View.GONE);
                mLinearLayoutRenewContainer.setVisibility(View.GONE);
            }

            // Unsubscribe ends up visible exactly when isCancellable() is true; the cancel text
            // row shows the cancellable description only when it is non-null and non-empty, using
            // that description as its text.
            mTextViewCancelSms.setVisibility(View.VISIBLE);
            mTextViewUnsubscribe.setVisibility(View.VISIBLE);
            if (subscription.isCancellable()) {
                mTextViewUnsubscribe.setVisibility(View.VISIBLE);
            } else {
                mTextViewUnsubscribe.setVisibility(View.GONE);
            }

            if (subscription.getCancellableDescription() == null || subscription.getCancellableDescription().isEmpty()) {
                mTextViewCancelSms.setVisibility(View.GONE);
            } else {
                mTextViewCancelSms.setVisibility(View.VISIBLE);
                mTextViewCancelSms.setText(subscription.getCancellableDescription());
            }
        }
    }

    /**
     * Opens profile editing; the label set in configProfileSection decides whether it reads as
     * register or edit.
     */
    private void configProfileEdit() {
        mTextViewProfileEdit.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ProfileEditActivity.class));
        });
    }

    private void configAccountStatus() {
        // The whole status layout is clickable, not only the text inside it.
        mTextViewAccountStatusLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), UserPlanActivity.class));
        });
    }

    /**
     * Picks the item to advertise: it starts with the trial item and replaces it with the first
     * active item whose store lowercases to "google". The button is hidden when no item is found
     * or ValidationPolicy forbids the subscription button. This runs from init only, so the label
     * reflects in-app data at view creation.
     */
    private void configAccountPremium() {
        InAppItem inApp = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();
        List<InAppItem> active = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList();
        for (InAppItem inAppItem : active) {
            if (inAppItem.getStore().toLowerCase().equals("google")) {
                inApp = inAppItem;
                break;
            }
        }

        if (inApp == null || !ValidationPolicy.showSubscriptionButton()) {
            mTrialButton.setVisibility(View.GONE);
        } else {
            AppPreferences appPreferences = new AppPreferences(getContext());
            // With trials enabled in preferences and a trial period above zero, the label is start
            // text at 15dp, the middle text formatted with the trial period, uppercased, bold at
            // 16dp, and the end text in the light font at 14dp. Example: a trial period of 7 is
            // formatted into the middle string before it is uppercased.
            if (appPreferences.isTrialEnabled().get() && inApp != null && inApp.getTrialPeriod() > 0) {
                SpannableStringBuilder formatedStringBuilder = new SpannableStringBuilder();
                SpannableString start = new SpannableString(getString(R.string.trial_text_enabled_start));
                start.setSpan(new AbsoluteSizeSpan(15, true), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString middle = new SpannableString(getString(R.string.trial_text_enabled_middle, inApp.getTrialPeriod()).toUpperCase());
                middle.setSpan(new AbsoluteSizeSpan(16, true), 0, middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                middle.setSpan(new StyleSpan(Typeface.BOLD), 0, middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString end = new SpannableString(getString(R.string.trial_text_enabled_end));
                end.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.light)), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end.setSpan(new AbsoluteSizeSpan(14, true), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                formatedStringBuilder.append(start);
                formatedStringBuilder.append(middle);
                formatedStringBuilder.append(end);
                mTrialButton.setText(formatedStringBuilder);
            } else {
                SpannableStringBuilder formatedStringBuilder = new SpannableStringBuilder();
                SpannableString start = new SpannableString(getString(R.string.trial_text_disabled_start));
                start.setSpan(new AbsoluteSizeSpan(15, true), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString middle = new SpannableString(getString(R.string.trial_text_disabled_middle, ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inApp)).toUpperCase());
                middle.setSpan(new AbsoluteSizeSpan(16, true), 0, middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                middle.setSpan(new StyleSpan(Typeface.BOLD), 0, middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString end = new SpannableString(getString(R.string.trial_text_disabled_end));
                end.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.light)), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end.setSpan(new AbsoluteSizeSpan(14, true), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                formatedStringBuilder.append(start);
                formatedStringBuilder.append(middle);
                formatedStringBuilder.append(end);
                mTrialButton.setText(formatedStringBuilder);
            }

            // The button background uses the flavour's primary colour, a darkened version of it,
            // and the default corner radius converted to whole pixels.
            UiUtils.setCustomButtonShape(mTrialButton, ContextInfo.getInstance().getFlavorManager().getPrimaryColor(), AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()), (int) getResources().getDimension(R.dimen.default_corner));

            mTrialButton.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), PaymentWallActivity.class);
                // The payment wall is opened with free_consume set to false.
                intent.putExtra("free_consume", false);
                startActivity(intent);
            });
        }
    }

    private void configUnsubscribe() {
        // The activity is captured when the listener is set, and the dialog is shown with that
        // instance on each tap.
        final Activity activity = getActivity();
        mTextViewUnsubscribe.setOnClickListener(view -> UiUtils.showDialog(activity,
                R.string.settings_unsubscribe_message_title,
                R.string.settings_unsubscribe_message_content,
                R.string.settings_logout_option_negative,
                null,
                R.string.settings_logout_option_positive,
                () -> {
                    // The returned dialog is stored so showMessage can close it when the billing
                    // callback arrives.
                    mProgressDialog = showProgressDialog(getString(R.string.settings_loading_unsubscribe_message));

                    // Only a null phone takes the no-argument cancel; an empty but non-null number
                    // still goes through decryption and the phone-number overload.
                    if (((User) ContextInfo.getInstance().getUserManager().getUser()).getPhoneNumber() == null) {
                        mobileBilling.cancelSubscription();
                    } else {
                        String phoneNumber = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getPhoneNumber());
                        mobileBilling.cancelSubscription(phoneNumber);
                    }
                }));
    }

    private void configLogout() {
        final Activity activity = getActivity();
        mTextViewLogout.setOnClickListener(view -> UiUtils.showDialog(activity,
                R.string.settings_logout_message_title,
                R.string.settings_logout_message_content,
                R.string.settings_logout_option_negative,
                null,
                R.string.settings_logout_option_positive,
                () -> {
                    // Opened before the sync check so the user is blocked during both the sync and
                    // the logout.
                    mProgressDialog = showProgressDialog(getString(R.string.settings_loading_logout_message));

                    List contentDirtyList = ContextInfo.getInstance().getContentManager().getContentsToSync();
                    // Pending content is synced before logout; the Boolean result is not
                    // inspected, so logout is posted after any successful emission, while an error
                    // shows a toast, closes the dialog and leaves the user logged in.
                    if (contentDirtyList != null && !contentDirtyList.isEmpty()) {
                        ContextInfo.getInstance().getSyncManager().sync().subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean result) {
                                // Posting with a zero delay queues onLogout(true) on the handler's
                                // looper instead of running it inside the subscription callback.
                                mHandlerSettings.postDelayed(() -> ContextInfo.getInstance().onLogout(true), 0);
                            }
                        }, error -> {
                            Toast.makeText(getContext(), R.string.logout_dirty_error, Toast.LENGTH_LONG).show();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        });
                    } else {
                        // With nothing to sync, logout is posted straight away in the same way.
                        mHandlerSettings.postDelayed(() -> ContextInfo.getInstance().onLogout(true), 0);
                    }
                }
        ));
    }

    private void configProfileRestore() {
        mTextViewProfileRestore.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), RestoreActivity.class));
        });
    }

    /**
     * The help URL is passed to the web view unchanged, unlike FAQ, terms and privacy, which get
     * an app=android query appended.
     */
    private void configHelp() {
        mTextViewHelp.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.webview_help_title));
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getHelp());
            startActivity(intent);
        });
    }

    private void configFaq() {
        mTextViewFaq.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.webview_faq_title));
            // Example: a FAQ address ending in /faq becomes /faq?app=android.
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getFAQ() + "?app=android");
            startActivity(intent);
        });
    }

    private void configTerms() {
        mTextViewTerms.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.webview_use_terms_title));
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
            startActivity(intent);
        });
    }

    private void configPrivacy() {
        mTextViewPrivacy.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("EXTRA_TITLE", getString(R.string.webview_privacy_title));
            intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getPrivacyPolicy() + "?app=android");
            startActivity(intent);
        });
    }

    private void configContactInfo() {
        // The contact text row is hidden when the flavour's contact info is an empty string and
        // otherwise shows that text.
        if (ContextInfo.getInstance().getFlavorManager().getContactInfo().isEmpty()) {
            mTextViewContactInfo.setVisibility(View.GONE);
        } else {
            mTextViewContactInfo.setVisibility(View.VISIBLE);
            mTextViewContactInfo.setText(ContextInfo.getInstance().getFlavorManager().getContactInfo());
        }
    }

    private void configContactUs() {
        // The intent is resolved once at init; a null result means there is no contact option, so
        // the row is hidden and gets no listener.
        Intent start = ContactUsPolicy.getContactUsIntent(getContext());
        if (start == null) {
            mTextViewContactUs.setVisibility(View.GONE);
        } else {
            mTextViewContactUs.setVisibility(View.VISIBLE);
            mTextViewContactUs.setOnClickListener(view -> {
                startActivity(start);
            });
        }
    }

    /**
     * Shows an indeterminate dialog that the user cannot cancel, so the screen stays blocked until
     * code dismisses it. The spinner drawable is taken from a throwaway ProgressBar and mutated
     * before tinting so the colour filter does not change the shared drawable state used by other
     * progress bars. The caller must keep the returned dialog to dismiss it later.
     */
    private ProgressDialog showProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setTitle(getString(R.string.settings_loading_title));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_primary_color), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        progressDialog.show();

        return progressDialog;
    }

    /**
     * Empty here; it is protected and runs in onCreateView between injectViews and applyTheme, so
     * a subclass can override it.
     */
    protected void injectExtras() {
        ;
    }

    /**
     * This screen only starts cancellations, so the subscription and restore callbacks do nothing.
     */
    @Override
    public void onMobileOperatorSubscriptionSuccess() {
    }

    @Override
    public void onMobileOperatorSubscriptionCheckingSuccess(String phoneNumber) {
    }

    /**
     * After the success toast, onResume is called directly so the dialog is closed again and both
     * sections are rebuilt from the current user data.
     */
    @Override
    public void onMobileOperatorCancelledSuccess() {
        showMessage(getString(R.string.settings_unsubscribe_message_success));
        onResume();
    }

    @Override
    public void onMobileOperatorRestoreCheckingSuccess(String phoneNumber) {
    }

    @Override
    public void onMobileOperatorRestoreSuccess() {
    }

    @Override
    public void onMobileOperatorError(String message, ACTION_TYPE actionType) {
        showMessage(message);
    }

    /**
     * Does its work through runOnUiThread, so billing callbacks can call it from any thread. It
     * always dismisses the current progress dialog and only toasts when the message is non-null
     * and non-empty. A null or "" message therefore just closes the dialog.
     */
    public void showMessage(final String message) {
        getActivity().runOnUiThread(() -> {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            if (message != null && !message.isEmpty()) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
