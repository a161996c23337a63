package com.draroren.contextinapp.mobileoperatorbilling;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.contextinapp.R;

/**
 * Shows the carrier's external subscription page. MobileOperatorBilling starts it for a result
 * with the extras "title" and "url". When the page redirects to an address of the same origin
 * that carries a "status" (and, on success, a "token") query parameter, the screen closes:
 * status SUBSCRIBED gives RESULT_OK with the "token" extra (empty when the page sent none), any
 * other status gives RESULT_CANCELED. Closing the screen or a failed page load also cancels.
 */
public class WebViewSubscribeActivity extends AppCompatActivity {

    /**
     * EXTRA_TOKEN is also the key of the token in the result Intent that goes back to the caller.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TOKEN = "token";

    /**
     * The redirect is matched on these query parameters, and status is compared ignoring case.
     */
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_TOKEN = "token";
    private static final String STATUS_SUBSCRIBED = "SUBSCRIBED";

    /**
     * The empty default keeps the toolbar title non-null when the extra is missing or null.
     */
    private String title = "";
    private String url;

    private WebView webView;
    private View progressLayout;
    /**
     * Set once by deliver. After that, every later redirect, error, back press or close is
     * ignored, so setResult and finish run at most once.
     */
    private boolean resultDelivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        injectExtras();
        // A missing or empty url cancels before any view is looked up, so webView stays null.
        // deliver, onBackPressed and onDestroy check for that.
        if (TextUtils.isEmpty(url)) {
            cancel();
            return;
        }

        webView = findViewById(R.id.webview_webview);
        progressLayout = findViewById(R.id.webview_relativelayout_progress_container);

        initToolbar();
        initWebView();
    }

    private void injectExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_TITLE) && extras.getString(EXTRA_TITLE) != null) {
                title = extras.getString(EXTRA_TITLE);
            }
            // url stays null when the extra is missing, and onCreate then cancels.
            url = extras.getString(EXTRA_URL);
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        final Drawable close = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        if (close != null) {
            // mutate() keeps the tint from reaching other users of the shared drawable.
            close.mutate();
            close.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(close);
        }
        // The close icon always cancels, even when the page has history that back would step
        // through.
        toolbar.setNavigationOnClickListener(v -> cancel());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // True stops the WebView from loading an address that is the page's answer.
                // Otherwise the default decides.
                return handleRedirect(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below N only this overload is called, so it needs the same handling.
                return handleRedirect(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Some redirects (e.g. after a form post) reach the page without going through
                // shouldOverrideUrlLoading.
                if (!handleRedirect(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner shown before loadUrl is hidden once a page finishes. Later pages do
                // not show it again.
                progressLayout.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself ends the screen; failed images or scripts do
                // not.
                if (request.isForMainFrame()) {
                    onPageError();
                } else {
                    super.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From M on, the WebResourceRequest overload above decides; below M only this one
                // is called.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onPageError();
                }
            }
        });

        // Every visit starts a fresh session on the carrier page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE together with clearCache(true) keeps responses from earlier visits from
        // being reused.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Removes the cookies of every WebView in the app, not only this page's. Removal runs
        // asynchronously, and the null callback means no completion notice.
        CookieManager.getInstance().removeAllCookies(null);
        webView.clearHistory();
        webView.clearFormData();

        // Visible until onPageFinished.
        progressLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Returns true when the address is the page's answer (same origin as the page that was opened,
     * with a status or token parameter); the screen then closes with the matching result.
     */
    protected boolean handleRedirect(final String redirectUrl) {
        // Addresses of another origin always load normally. Once a result is delivered, nothing is
        // intercepted.
        if (resultDelivered || redirectUrl == null || !isSubscribeOrigin(redirectUrl)) {
            return false;
        }
        final Uri uri = Uri.parse(redirectUrl);
        // getQueryParameter throws on opaque URIs such as mailto:, so those addresses load
        // normally instead.
        if (uri.isOpaque()) {
            return false;
        }
        final String status = uri.getQueryParameter(PARAM_STATUS);
        final String token = uri.getQueryParameter(PARAM_TOKEN);
        // A same-origin address without either parameter is an ordinary page of the flow and
        // loads.
        if (TextUtils.isEmpty(status) && TextUtils.isEmpty(token)) {
            return false;
        }

        // Without a status, the token alone tells of a subscription.
        final boolean subscribed = TextUtils.isEmpty(status) || STATUS_SUBSCRIBED.equalsIgnoreCase(status);
        if (subscribed) {
            final Intent data = new Intent();
            // Examples: status=SUBSCRIBED alone gives RESULT_OK with an empty token; token=abc
            // alone gives RESULT_OK with abc; status=FAILED gives RESULT_CANCELED.
            data.putExtra(EXTRA_TOKEN, token == null ? "" : token);
            deliver(RESULT_OK, data);
        } else {
            cancel();
        }
        // True on both outcomes, so the WebView never loads the answer address itself.
        return true;
    }

    /**
     * Scheme and host compare ignoring case, but ports must be equal. getPort is -1 when no port
     * is written, so a host with :443 written does not match the same host without it.
     */
    private boolean isSubscribeOrigin(final String pageUrl) {
        final Uri page = Uri.parse(pageUrl);
        // url is non-empty here, because onCreate cancels before the WebView starts otherwise.
        final Uri start = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(start.getHost())
                && page.getPort() == start.getPort();
    }

    private void onPageError() {
        if (resultDelivered) {
            return;
        }
        // The toast stays on screen after the activity finishes.
        Toast.makeText(this, R.string.webview_subscribe_error, Toast.LENGTH_LONG).show();
        cancel();
    }

    private void cancel() {
        deliver(RESULT_CANCELED, null);
    }

    private void deliver(final int resultCode, final Intent data) {
        if (resultDelivered) {
            return;
        }
        resultDelivered = true;
        if (webView != null) {
            // Stops the current load while the activity closes.
            webView.stopLoading();
        }
        // Every cancel path reports RESULT_CANCELED with null data.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the carrier page first; leaving the page cancels.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        cancel();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // webView is null when onCreate cancelled before the views were set up.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, deliver included, goes through finish and gets the fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
