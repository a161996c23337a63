/*
 * Loads a URL in a WebView under a toolbar titled from the launching intent, and closes when the
 * page reports a subscription result or certain load errors occur. onCreate reads the extras and
 * inflates the layout before the superclass runs. initCompleted then styles the progress overlay
 * and toolbar and sets up the WebView, which clears cached data and all cookies before loading.
 * Phone, message and mail links are passed to other apps.
 */
package com.draroren.minutocarreira.authenticated.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys; both must be present for either value to be read, otherwise title and url
     * keep their empty defaults.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";

    protected static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    private String title = "";
    private String url = "";

    private WebView webView;
    private ProgressBar progressBar;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and views are set up before super.onCreate, so title, url and the view fields are
        // already filled when the superclass code runs.
        getExtras();
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void getExtras() {
        if (getIntent() != null && getIntent().hasExtra(EXTRA_TITLE) && getIntent().hasExtra(EXTRA_URL)) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            url = getIntent().getStringExtra(EXTRA_URL);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // mutate gives this drawable its own state, so the tint below does not change other uses
        // of the same icon resource.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initViews() {
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        progressLayout = findViewById(R.id.webview_relativelayout_progress_container);
    }

    @Override
    public void initCompleted() {
        // The WebView is set up last because initWebview starts the load, and the overlay shown by
        // initProgressBar is what onPageFinished later hides.
        initProgressBar();
        initToolbar();
        initWebview();
    }

    @Override
    public void checkSync() {

    }

    private void initWebview() {
        // Remote debugging of page content is turned on only for debuggable builds on KitKat or
        // newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
            WebView.setWebContentsDebuggingEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {

            @RequiresApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures on Marshmallow or newer can close the screen: when
                // handleError returns true the WebView is hidden and back navigation runs;
                // subresource errors and unhandled codes fall through to the default handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame() && handleError(error.getErrorCode(), webView)) {
                    webView.setVisibility(View.GONE);
                    onBackPressed();
                } else {
                    super.onReceivedError(view, request, error);
                }

            }

            // Returns true only for host lookup, timeout, SSL handshake and bad URL errors, after
            // showing the default error toast; for example ERROR_TIMEOUT shows the toast and
            // returns true, so the caller hides the page. Other listed codes get only a debug log,
            // and unlisted codes return false silently.
            public boolean handleError(int errorCode, WebView webView) {
                String errorCodeString = null;
                if (errorCode == WebViewClient.ERROR_UNKNOWN) {
                    errorCodeString = "Generic error";
                } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                    return true;
                } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
                    errorCodeString = "Unsupported authentication scheme (not basic or digest)";
                } else if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
                    errorCodeString = "User authentication failed on server";
                } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    errorCodeString = "User authentication failed on proxy";
                } else if (errorCode == WebViewClient.ERROR_CONNECT) {
                    errorCodeString = "Failed to connect to the server";
                } else if (errorCode == WebViewClient.ERROR_IO) {
                    errorCodeString = "The server failed to communicate. Try again later.";
                } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                    return true;
                } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                    errorCodeString = "Too many redirects";
                } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    errorCodeString = "unsupported scheme";
                } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                    return true;
                } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
                    Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                    return true;
                } else if (errorCode == WebViewClient.ERROR_FILE) {
                    errorCodeString = "Generic file error";
                } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                    errorCodeString = "File not found";
                } else if (errorCode == -15) {
                    errorCodeString = "Too many requests during this load";
                }

                if (errorCodeString != null) {
                    Log.d("TAG", "ERROR " + errorCodeString + " ---- " + errorCode);
                }
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load; nothing in this class shows the overlay again, so it
                // covers only the first load.
                progressLayout.setVisibility(View.GONE);
            }

            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Prefix checks are case-sensitive; matching links open through an ACTION_VIEW
                // intent and return true so the WebView never loads them, even when no app can
                // handle them and only a toast appears. Other URLs take the default, which lets
                // the WebView load them.
                if (request.getUrl().toString().startsWith("tel:") ||
                        request.getUrl().toString().startsWith("sms:") ||
                        request.getUrl().toString().startsWith("smsto:") ||
                        request.getUrl().toString().startsWith("mailto:") ||
                        request.getUrl().toString().startsWith("mms:") ||
                        request.getUrl().toString().startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(view.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
        // Cache, all cookies, history and saved form data are cleared before loading, so the page
        // starts without earlier session state; removeAllCookie acts on the app-wide cookie store,
        // so other WebViews lose their cookies too.
        webView.clearCache(true);
        // The interface is added before loadUrl so the first page can already reach it.
        addJavascriptInterface();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        webView.clearHistory();
        webView.clearFormData();
        WebSettings webSettings = webView.getSettings();
        initializeWebViewSettings(webSettings);
        webView.loadUrl(url);
    }

    /**
     * Protected so subclasses can change settings; LOAD_NO_CACHE together with the cache clearing
     * means content is fetched from the network each time. Scripts in file URLs may not read other
     * files or other origins.
     */
    protected void initializeWebViewSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    private void initProgressBar() {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(getPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Protected so a subclass can expose a different object; the page reaches this one as
     * window.Android.
     */
    protected void addJavascriptInterface() {
        webView.addJavascriptInterface(new JavaScriptCallback(), JAVASCRIPT_INTERFACE_NAME);
    }

    public class JavaScriptCallback {
        /**
         * Only methods with this annotation are callable from page scripts; true sets RESULT_OK
         * and false RESULT_CANCELED, which the activity that started this one for a result
         * receives once it finishes.
         */
        @JavascriptInterface
        public void subscriptionCallback(boolean isSuccess) {
            setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish so the fade replaces the default exit animation on every path that
        // calls finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the activity is registered on the bus only while
        // started.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }
}
