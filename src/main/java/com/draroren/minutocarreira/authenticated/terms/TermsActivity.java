/*
 * Blocks the user until they accept the current terms of use and privacy policy. The accept text
 * holds two tappable spans that open each document in WebViewActivity, and LinkTouchMovementMethod
 * gives them a pressed look. The send button posts the acceptance through the sync manager. On
 * success the accepted versions are written to TermsPreferences and the screen closes; on failure
 * a toast is shown and the user can try again.
 */
package com.draroren.minutocarreira.authenticated.terms;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.ProgressBarView;
import com.draroren.minutocarreira.utils.UiUtils;

import rx.functions.Action1;

public class TermsActivity extends BaseActivity {

    private AppCompatTextView descriptionTextView;
    private AppCompatTextView acceptTextView;
    private AppCompatButton sendButton;
    protected ProgressBarView progressBar;

    /**
     * Versions read when the send button is tapped, and written to TermsPreferences only after the
     * request succeeds.
     */
    private long actualTermsVersion;
    private long actualPrivacyPolicyVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled until the terms are accepted.
    }

    private void initViews() {
        setContentView(R.layout.activity_terms);
        descriptionTextView = findViewById(R.id.description);
        acceptTextView = findViewById(R.id.accept_text_view);
        sendButton = findViewById(R.id.send_button);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void initCompleted() {
        UiUtils.setCustomButtonShape(sendButton, getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()),
            (int) getResources().getDimension(R.dimen.default_corner));

        sendButton.setOnClickListener(v -> {

            // Offline taps call the error callback directly with a null throwable, which it
            // ignores, just to show the default error.
            if (!AppUtils.isNetworkConnected(this)) {
                onError(getString(R.string.error_default)).call(null);
                return;
            }
            showLoading();

            // Read before the request starts, so the stored versions are the ones current when
            // acceptance was sent rather than when the reply arrived.
            actualTermsVersion = ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion();
            actualPrivacyPolicyVersion = ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion();
            ((SyncModel) ContextInfo.getInstance().getSyncManager()).acceptTerms()
                .subscribe(onSubscribeAddContent(), onError(getString(R.string.default_terms_accept_error)));
        });

        descriptionTextView.setText(getString(R.string.terms_accept_description));

        // Each link label is appended and then spanned from the length minus its own length up to
        // the end. For example, a 30-character lead-in followed by a 12-character terms label
        // gives a span from 30 to 42.
        SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.terms_accept_initial_text));
        spannable.append(getString(R.string.terms_accept_terms));
        spannable.setSpan(
            new TouchableSpan(getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()), Typeface.NORMAL) {
                @Override
                public void onClick(View widget) {
                    // Opens the configured terms URL with the query app=android, passing the page
                    // title and address under the EXTRA_TITLE and EXTRA_URL keys.
                    final Intent proofIntent = new Intent(TermsActivity.this, WebViewActivity.class);
                    proofIntent.putExtra("EXTRA_TITLE", getString(R.string.webview_use_terms_title));
                    proofIntent.putExtra("EXTRA_URL",
                        ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
                    startActivity(proofIntent);
                }
            }, spannable.length() - getString(R.string.terms_accept_terms).length(), spannable.length(),
            0);

        spannable.append(getString(R.string.terms_accept_middle_text));
        spannable.append(getString(R.string.terms_accept_privacy_policy));
        spannable.setSpan(
            new TouchableSpan(getPrimaryColor(), AppUtils.getDarkenColor(getPrimaryColor()), Typeface.NORMAL) {
                @Override
                public void onClick(View widget) {
                    final Intent proofIntent = new Intent(TermsActivity.this, WebViewActivity.class);
                    proofIntent.putExtra("EXTRA_TITLE", getString(R.string.webview_privacy_title));
                    proofIntent.putExtra("EXTRA_URL",
                        ContextInfo.getInstance().getFlavorManager().getPrivacyPolicy() + "?app=android");
                    startActivity(proofIntent);
                }
            }, spannable.length() - getString(R.string.terms_accept_privacy_policy).length(), spannable.length(),
            0);

        spannable.append(getString(R.string.terms_accept_end_text));
        // The custom movement method makes the spans respond to taps and show their pressed state.
        acceptTextView.setMovementMethod(new LinkTouchMovementMethod());
        // SPANNABLE keeps the spans and lets the movement method change the selection on the text.
        acceptTextView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Whatever the returned Boolean, the stored accept versions are updated and the screen closes.
     */
    private Action1<Boolean> onSubscribeAddContent() {
        return validation -> {
            hideLoading();
            final TermsPreferences termsPreferences = new TermsPreferences(getApplicationContext());
            termsPreferences.lastTermsAcceptVersion().put(actualTermsVersion);
            termsPreferences.lastPrivacyPolicyAcceptVersion().put(actualPrivacyPolicyVersion);

            finish();
        };
    }

    /**
     * The message is fixed when the callback is built, and the throwable itself is not examined,
     * so a null one is fine.
     */
    private Action1<Throwable> onError(String message) {
        return error -> {
            hideLoading();
            Toast.makeText(TermsActivity.this, message, Toast.LENGTH_SHORT).show();
        };
    }

    /**
     * Both loading helpers go through runOnUiThread, so they can be called from any thread,
     * including Rx callbacks.
     */
    protected void showLoading() {
        runOnUiThread(() -> progressBar.showProgressBar());
    }

    protected void hideLoading() {
        runOnUiThread(() -> progressBar.hideProgressBar());
    }
}
