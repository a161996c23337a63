/*
 * Shows the login entry screen and sends every button action and progress-bar request to a host
 * that must implement OnFragmentListener. After inflation, init wires the skip and login views and
 * then calls initTrialButton, which uses the in-app manager and sync manager to decide whether the
 * trial button is shown and what styled text it gets. While sync is running, or has never
 * completed, waitSync polls every 500 ms and reruns initTrialButton once sync stops. Login presses
 * are held back the same way while assets download, and waitAssetsDownload replays them when the
 * download ends.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.flavor.FlavorManager;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.CustomTypefaceSpan;
import com.draroren.minutocarreira.utils.UiUtils;

/**
 * Subclasses can change the layout through getLayoutResource and the lookups through injectViews.
 * The skip and login views may be missing, but trialButton is used without a null check.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Optional views: init attaches a click handler only when the layout contains them.
     */
    protected View skipLayout;
    protected View loginLayout;
    protected Button trialButton;

    /**
     * Set in onAttach and cleared in onDetach; while it is null, the null-checked forwarding
     * methods do nothing.
     */
    private OnFragmentListener onFragmentInteractionListener;

    /**
     * True while a waitAssetsDownload polling chain is pending, so repeated login taps during one
     * download start only a single chain.
     */
    private boolean waitingAssetsDownload;

    /**
     * Contract the host activity must implement, or onAttach throws a RuntimeException.
     * showProgressBar and hideProgressBar are called around the sync and download waits.
     */
    public interface OnFragmentListener {


        void onLoginFragmentStarted();

        void onSkipButtonPressed();

        void onLoginButtonPressed();

        void onTrialButtonPressed();

        void showProgressBar();

        void hideProgressBar();

    }

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up before init because init and initTrialButton work on the injected
        // fields.
        View view = inflater.inflate(getLayoutResource(), container, false);
        injectViews(view);
        init();
        return view;
    }

    protected void injectViews(View view) {

        skipLayout = view.findViewById(R.id.free_layout);
        loginLayout = view.findViewById(R.id.log_in_layout);
        trialButton = view.findViewById(R.id.trial_btn);

    }

    protected void init() {

        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);

        if (skipLayout != null) {
            skipLayout.setOnClickListener(view -> onSkipButtonPressed());
        }

        if (loginLayout != null) {
            loginLayout.setOnClickListener(view -> onLoginButtonPressed());
        }

        // Runs after the click handlers are set; it may hide the trial button and start the sync
        // wait loop instead of styling it right away.
        initTrialButton();
    }

    /**
     * Picks one of three paths. If there is no trial item and sync is running, it waits. If there
     * is no trial item, sync is idle and lastUpdate is 0, it starts a sync and waits. Otherwise it
     * styles the button. Example: no trial item, idle sync, lastUpdate 0 starts syncAsync,
     * waitSync polls until isSyncing is false, and this method runs again. If a trial item now
     * exists, it falls through to the final branch.
     */
    public void initTrialButton() {

        InAppItem inAppTrial = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();

        // Em caso de não possuir um inAppTrial e ainda estiver fazendo sync, aguarda o fim da sync.
        if (inAppTrial == null && ContextInfo.getInstance().getSyncManager().isSyncing()) {
            trialButton.setVisibility(View.GONE);
            waitSync();
        } else if (inAppTrial == null && !ContextInfo.getInstance().getSyncManager().isSyncing() && ((SyncModel) ContextInfo.getInstance().getSyncManager()).getLastUpdate() == 0) {
            ContextInfo.getInstance().getSyncManager().syncAsync();
            waitSync();
        } else {
            if (inAppTrial == null) {
                // Falls back to the first active item whose store equals "google" ignoring case;
                // the break keeps only the first match.
                for (InAppItem inAppItem : ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
                    if (inAppItem.getStore().toLowerCase().equals("google")) {
                        inAppTrial = inAppItem;
                        break;
                    }
                }
                // Se mesmo apos a sync tivermos um inAppTrial null e estivermos em uma flavor trial
                // exibimos tela de login sem buttons de trial
                if (inAppTrial != null && ValidationPolicy.showSubscriptionButton()) {
                    // The text has three parts: the start string at 15 dip, the item's price
                    // upper-cased and bold at 16 dip, and the end string in the light font at 14
                    // dip. This fallback path always uses the disabled-trial strings.
                    trialButton.setVisibility(View.VISIBLE);
                    SpannableStringBuilder trialSpannableStringBuilder =
                            new SpannableStringBuilder();
                    SpannableString SpannableString1 = new SpannableString(
                            getString(R.string.trial_text_disabled_start));
                    SpannableString1.setSpan(new AbsoluteSizeSpan(15, true), 0,
                            SpannableString1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString SpannableString2 =
                            new SpannableString(
                                    getString(R.string.trial_text_disabled_middle,
                                            ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inAppTrial)).toUpperCase());
                    SpannableString2.setSpan(new AbsoluteSizeSpan(16, true), 0,
                            SpannableString2.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString2.setSpan(
                            new StyleSpan(Typeface.BOLD), 0, SpannableString2.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString SpannableString3 = new SpannableString(
                            getString(R.string.trial_text_disabled_end));
                    SpannableString3.setSpan(new CustomTypefaceSpan("",
                                    ResourcesCompat.getFont(getContext(), R.font.light)), 0,
                            SpannableString3.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString3.setSpan(new AbsoluteSizeSpan(14, true), 0,
                            SpannableString3.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    trialSpannableStringBuilder.append(SpannableString1);
                    trialSpannableStringBuilder.append(SpannableString2);
                    trialSpannableStringBuilder.append(SpannableString3);
                    trialButton.setText(trialSpannableStringBuilder);

                } else {
                    trialButton.setVisibility(View.GONE);
                }
                // Reached whether the button ends up visible or gone, so a progress bar shown by
                // an earlier waitSync is hidden here.
                onFragmentInteractionListener.hideProgressBar();
                trialButton.setOnClickListener(view -> onTrialButtonPressed());
                ((FlavorManager) ContextInfo.getInstance().getFlavorManager()).setUseTheme(true);
                // The button gets the flavor's primary color plus a darkened variant of it. The
                // default corner dimension is truncated from float pixels to int.
                UiUtils.setCustomButtonShape(trialButton,
                        ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                        AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                        (int) getResources().getDimension(R.dimen.default_corner));
            } else {
                // A trial item exists but the policy hides subscription buttons, so the button is
                // removed and gets no listener or styling.
                if (!ValidationPolicy.showSubscriptionButton()) {
                    onFragmentInteractionListener.hideProgressBar();
                    trialButton.setVisibility(View.GONE);
                } else {
                    trialButton.setVisibility(View.VISIBLE);
                    // Enabled wording needs the trial preference on and a positive trial period.
                    // For example, period 7 with the preference on formats the enabled middle
                    // string with 7, while period 0 falls to the price-based disabled wording.
                    if (new AppPreferences(getContext()).isTrialEnabled().get() && inAppTrial != null && inAppTrial.getTrialPeriod() > 0) {
                        SpannableStringBuilder trialSpannableStringBuilder =
                                new SpannableStringBuilder();
                        SpannableString SpannableString1 = new SpannableString(
                                getString(R.string.trial_text_enabled_start));
                        SpannableString1.setSpan(new AbsoluteSizeSpan(15, true), 0,
                                SpannableString1.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString SpannableString2 =
                                new SpannableString(
                                        getString(R.string.trial_text_enabled_middle,
                                                inAppTrial.getTrialPeriod()).toUpperCase());
                        SpannableString2.setSpan(new AbsoluteSizeSpan(16, true), 0,
                                SpannableString2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString2.setSpan(
                                new StyleSpan(Typeface.BOLD), 0, SpannableString2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString SpannableString3 = new SpannableString(
                                getString(R.string.trial_text_enabled_end));
                        SpannableString3.setSpan(new CustomTypefaceSpan("",
                                        ResourcesCompat.getFont(getContext(), R.font.light)), 0,
                                SpannableString3.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString3.setSpan(new AbsoluteSizeSpan(14, true), 0,
                                SpannableString3.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        trialSpannableStringBuilder.append(SpannableString1);
                        trialSpannableStringBuilder.append(SpannableString2);
                        trialSpannableStringBuilder.append(SpannableString3);
                        trialButton.setText(trialSpannableStringBuilder);

                    } else {
                        // Same three-part span layout as the fallback branch, with the item's
                        // price in the bold middle part.
                        SpannableStringBuilder trialSpannableStringBuilder =
                                new SpannableStringBuilder();
                        SpannableString SpannableString1 = new SpannableString(
                                getString(R.string.trial_text_disabled_start));
                        SpannableString1.setSpan(new AbsoluteSizeSpan(15, true), 0,
                                SpannableString1.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString SpannableString2 =
                                new SpannableString(
                                        getString(R.string.trial_text_disabled_middle,
                                                ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inAppTrial)).toUpperCase());
                        SpannableString2.setSpan(new AbsoluteSizeSpan(16, true), 0,
                                SpannableString2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString2.setSpan(
                                new StyleSpan(Typeface.BOLD), 0, SpannableString2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString SpannableString3 = new SpannableString(
                                getString(R.string.trial_text_disabled_end));
                        SpannableString3.setSpan(new CustomTypefaceSpan("",
                                        ResourcesCompat.getFont(getContext(), R.font.light)), 0,
                                SpannableString3.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString3.setSpan(new AbsoluteSizeSpan(14, true), 0,
                                SpannableString3.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        trialSpannableStringBuilder.append(SpannableString1);
                        trialSpannableStringBuilder.append(SpannableString2);
                        trialSpannableStringBuilder.append(SpannableString3);
                        trialButton.setText(trialSpannableStringBuilder);
                    }
                    onFragmentInteractionListener.hideProgressBar();
                    trialButton.setOnClickListener(view -> onTrialButtonPressed());
                    ((FlavorManager) ContextInfo.getInstance().getFlavorManager()).setUseTheme(true);
                    UiUtils.setCustomButtonShape(trialButton,
                            ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                            AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                            (int) getResources().getDimension(R.dimen.default_corner));
                }
            }
        }
    }

    /**
     * Forwards only while a host is attached.
     */
    public void onSkipButtonPressed() {

        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onSkipButtonPressed();
        }
    }

    /**
     * While a download runs, the first tap sets waitingAssetsDownload and starts polling, and
     * later taps are ignored until polling replays this method. With no download running, the
     * progress bar is hidden and the host receives the login press. Without a listener nothing
     * happens.
     */
    public void onLoginButtonPressed() {

        if (onFragmentInteractionListener != null) {
            if (ContextInfo.getInstance().getDownloadManager().isDownloading()) {
                if (!waitingAssetsDownload) {
                    waitingAssetsDownload = true;
                    waitAssetsDownload();
                }
            } else {
                onFragmentInteractionListener.hideProgressBar();
                onFragmentInteractionListener.onLoginButtonPressed();
            }
        }
    }

    /**
     * Shows the progress bar, then re-checks sync state every 500 ms on a Handler tied to the
     * calling thread's looper. It reschedules itself while syncing and calls initTrialButton once
     * sync stops.
     */
    private void waitSync() {

        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showProgressBar();
        }

        new Handler().postDelayed(() -> {
            if (ContextInfo.getInstance().getSyncManager().isSyncing()) {
                waitSync();
            } else {
                initTrialButton();
            }

        }, 500);
    }

    /**
     * Polls download state every 500 ms. When the download ends, the flag is cleared before
     * onLoginButtonPressed is replayed, so that call forwards the login and a later download can
     * start a fresh chain.
     */
    private void waitAssetsDownload() {

        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showProgressBar();
        }

        new Handler().postDelayed(() -> {
            if (ContextInfo.getInstance().getDownloadManager().isDownloading()) {
                waitAssetsDownload();
            } else {
                waitingAssetsDownload = false;
                onLoginButtonPressed();
            }

        }, 500);
    }

    /**
     * Forwards only while a host is attached.
     */
    public void onTrialButtonPressed() {

        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onTrialButtonPressed();
        }
    }

    /**
     * Both onAttach overloads do the same thing: store the host as the listener and send
     * onLoginFragmentStarted, or throw if the host does not implement OnFragmentListener.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) context;
            onFragmentInteractionListener.onLoginFragmentStarted();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
            onFragmentInteractionListener.onLoginFragmentStarted();
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * After detach, dropping the reference makes the null-checked forwarders do nothing, including
     * a login replayed by waitAssetsDownload.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        onFragmentInteractionListener = null;
    }

    /**
     * An overriding layout must provide trial_btn and may leave out free_layout and log_in_layout.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }
}
