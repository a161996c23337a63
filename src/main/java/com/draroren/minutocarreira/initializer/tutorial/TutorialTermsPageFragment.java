/*
 * Final tutorial page where the user accepts the terms of use and privacy policy. It builds a text
 * with two tappable spans that open each document in WebViewActivity, and a button that sends the
 * acceptance through the sync model. On success it stores the accepted versions and the
 * tutorial-shown flag, then finishes through StartBaseActivity, which must host this page. On
 * failure or without network it hides the progress bar and shows a toast. The versions are
 * captured when the button is pressed and read back when the request succeeds, so the two fields
 * carry state between those steps.
 */
package com.draroren.minutocarreira.initializer.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.terms.LinkTouchMovementMethod;
import com.draroren.minutocarreira.authenticated.terms.TermsPreferences;
import com.draroren.minutocarreira.authenticated.terms.TouchableSpan;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;
import com.draroren.minutocarreira.utils.UiUtils;

import rx.functions.Action1;

public class TutorialTermsPageFragment extends Fragment {

    private View root;
    private AppCompatTextView titleTextView;
    private AppCompatTextView descriptionTextView;
    private AppCompatTextView acceptTextView;
    private AppCompatButton sendButton;

    /**
     * Captured at send time, so the versions stored on success match those current when the user
     * accepted.
     */
    private long actualTermsVersion;
    private long actualPrivacyPolicyVersion;

    public static TutorialTermsPageFragment newInstance() {
        return new TutorialTermsPageFragment();
    }

    public TutorialTermsPageFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tutorial_terms, container, false);

        injectViews(view);
        init();

        return view;
    }

    private void injectViews(View view) {
        root = view.findViewById(R.id.root);
        titleTextView = view.findViewById(R.id.title);
        descriptionTextView = view.findViewById(R.id.description);
        acceptTextView = view.findViewById(R.id.accept_text_view);
        sendButton = view.findViewById(R.id.send_button);
    }

    private void init() {
        // Gives the button the primary colour, a darker variant of it and the default corner
        // radius.
        UiUtils.setCustomButtonShape(sendButton, getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()), (int) getResources().getDimension(R.dimen.default_corner));

        sendButton.setOnClickListener((v) -> {

            // When offline, the error action is run directly with a null throwable, which shows
            // the generic error without starting a request.
            if (!AppUtils.isNetworkConnected(requireContext())) {
                onError(getString(R.string.error_default)).call(null);
                return;
            }

            // Loading shows before the request, and both the success and error actions hide it
            // again.
            showLoading();

            actualTermsVersion = ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion();
            actualPrivacyPolicyVersion = ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion();

            ((SyncModel) ContextInfo.getInstance().getSyncManager())
                    .acceptTerms()
                    .subscribe(onSubscribeAddContent(), onError(getString(R.string.default_terms_accept_error)));
        });

        titleTextView.setText(getString(R.string.tutorial_terms_accept_title));
        descriptionTextView.setText(getString(R.string.tutorial_terms_accept_description));

        // Each span covers the text just appended. If the intro is 20 characters and the terms
        // label 14, the length after the append is 34 and the span runs from 20 to 34.
        final SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.tutorial_terms_accept_initial_text));
        sb.append(getString(R.string.terms_accept_terms));

        // Tapping the terms link opens the flavor's terms URL, with an app query parameter added,
        // in a web view titled for the terms of use.
        sb.setSpan(new TouchableSpan(getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()), 0) {
            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("EXTRA_TITLE", getString(R.string.webview_use_terms_title));
                i.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
                startActivity(i);
            }
        }, sb.length() - getString(R.string.terms_accept_terms).length(), sb.length(), 0);

        // The middle text goes before the policy label, so the second span's range is measured
        // after both appends.
        sb.append(getString(R.string.terms_accept_middle_text));
        sb.append(getString(R.string.terms_accept_privacy_policy));

        // Same pattern as the terms span, opening the privacy policy URL instead.
        sb.setSpan(new TouchableSpan(getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()), 0) {
            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("EXTRA_TITLE", getString(R.string.webview_privacy_title));
                i.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getPrivacyPolicy() + "?app=android");
                startActivity(i);
            }
        }, sb.length() - getString(R.string.terms_accept_privacy_policy).length(), sb.length(), 0);

        sb.append(getString(R.string.terms_accept_end_text));

        // Touches on the text reach the spans through this movement method.
        acceptTextView.setMovementMethod(new LinkTouchMovementMethod());
        acceptTextView.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private int getPrimaryColor() {
        // Uses the app's default primary colour resource, not the flavor colour used for the
        // indicator.
        return ContextCompat.getColor(requireContext(), R.color.default_primary_color);
    }

    private Action1<Boolean> onSubscribeAddContent() {
        return aBoolean -> {
            // Versions and the shown flag are saved before any navigation, so they persist
            // whichever branch follows.
            final TermsPreferences termsPreferences = new TermsPreferences(requireActivity().getApplicationContext());
            termsPreferences.lastTermsAcceptVersion().put(actualTermsVersion);
            termsPreferences.lastPrivacyPolicyAcceptVersion().put(actualPrivacyPolicyVersion);

            new TutorialPreferences(requireContext()).hasShow().put(true);

            // A found user finishes at once; otherwise the loading stays for 2000 ms before the
            // tutorial ends, unless the page has left its activity meanwhile.
            if (((StartBaseActivity) requireActivity()).isFoundUser()) {
                hideLoading();
                ((StartBaseActivity) requireActivity()).onSuccess(true);
            } else {
                new Handler()
                        .postDelayed(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();

                            ((StartBaseActivity) requireActivity()).onTutorialFinished();
                        }, 2000);
            }
        };
    }

    /**
     * Returns an action that hides loading and briefly shows the given message; the same factory
     * serves both the offline case and request failures.
     */
    private Action1<Throwable> onError(String message) {
        return throwable -> {
            //show error message
            hideLoading();
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        };
    }

    /**
     * Delegates to the host's progress bar; requireActivity throws if the fragment is not
     * attached.
     */
    protected void showLoading() {
        ((StartBaseActivity) requireActivity()).showProgressBar();
    }

    /**
     * Counterpart of showLoading, called from every finish and error path.
     */
    protected void hideLoading() {
        ((StartBaseActivity) requireActivity()).hideProgressBar();
    }
}
