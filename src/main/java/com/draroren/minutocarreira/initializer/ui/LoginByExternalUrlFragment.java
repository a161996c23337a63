/*
 * Hosts a login page in a WebView and turns a token handed back by that page into a signed-in
 * session. Once the view exists, a repeating handler task waits until the user manager reports a
 * logged-in user and then runs init. init wipes cache, cookies, history and form data before
 * loading the URL taken from the AuthenticationMethods argument. A token arrives either as a
 * redirect URL that is intercepted or through a JavaScript bridge, and both paths check that the
 * page shares the login URL's scheme, host and port. The token is then stored, a sync is run, and
 * the host activity, which must implement OnFragmentListener, is told of success.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.draroren.content.base.ContextInfo;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.StartActivity;

import rx.functions.Action1;

/**
 * Subclasses can change the layout, the URL, the view lookup, the argument reading and the bridge
 * through the protected hooks getLayoutResource, getWebviewUrl, injectViews, injectExtras and
 * addJavascriptInterface.
 */
public class LoginByExternalUrlFragment extends BaseFragment {

    /**
     * Callbacks the host activity must provide; both onAttach overloads throw if it does not
     * implement them.
     */
    public interface OnFragmentListener {

        void onLoginFragmentStarted();

        void onLoginSuccess(AuthenticationMethods target);

        void showProgressBar();

        void hideProgressBar();
    }

    /**
     * Name under which a JavaScriptCallback is exposed to page scripts, so the login page calls it
     * as a global object of this name.
     */
    protected static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    private WebView webView;
    protected ImageView backButton;
    /**
     * Set on the first finished page load, so the progress bar is hidden once and not again on
     * later pages.
     */
    private boolean forceShowLoading = false;
    /**
     * Read from the arguments in injectExtras; its action param is both the URL loaded and the
     * reference origin for token checks, so it must be set before init runs.
     */
    private AuthenticationMethods authenticationMethods;
    private OnFragmentListener onFragmentInteractionListener;
    private Runnable runnableInit;
    private Handler handler;

    public LoginByExternalUrlFragment() {
        super();
    }

    /**
     * The key written here must match the one injectExtras reads, or authenticationMethods stays
     * null.
     */
    public static LoginByExternalUrlFragment newInstance(AuthenticationMethods target) {
        LoginByExternalUrlFragment fragment = new LoginByExternalUrlFragment();

        final Bundle params = new Bundle();
        params.putParcelable("targetLoginOption", target);

        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResource(), container, false);

        // Views are looked up before the polling starts because init, reached through the
        // runnable, uses webView and backButton.
        injectViews(view);
        injectExtras();

        // Retry every second until the user is logged in, then initialize the web view
        handler = new Handler();
        final LoginByExternalUrlFragment context = this;
        // The runnable re-posts itself every 1000 ms until isUserLoggedIn() is true, so init()
        // runs once, only after login. It is removed in onDestroyView, so polling stops with the
        // view.
        runnableInit = () -> {
            if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                context.init();
            } else {
                handler.postDelayed(runnableInit, 1000);
            }
        };
        handler.post(runnableInit);

        return view;
    }

    protected int getLayoutResource() {
        return R.layout.fragment_login_by_external_url;
    }

    /**
     * init loads this URL and isLoginOrigin compares page origins against it, so an override
     * changes both.
     */
    protected String getWebviewUrl() {
        return authenticationMethods.getActionParam();
    }


    protected void injectViews(final View view) {
        webView = view.findViewById(R.id.webview_login_webview);
        backButton = view.findViewById(R.id.back_button);
    }

    protected void injectExtras() {
        final Bundle params = getArguments();
        // With no arguments or no key the field stays null, and getWebviewUrl then throws on first
        // use.
        if (params != null && params.containsKey("targetLoginOption")) {
            authenticationMethods = params.getParcelable("targetLoginOption");
        }
    }

    private void tryInit() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init() {
        // The listener is null after onDetach, hence the check.
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showProgressBar();
        }

        backButton.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // Remote debugging of web contents is switched on only for debuggable builds on KitKat or
        // later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                int errorCode = error.getErrorCode();

                // Only main-frame errors with the codes that handleError reports as handled (bad
                // URL, SSL handshake, host lookup, timeout) go back, or hide the WebView when there
                // is no history. Other codes fall through to the default behaviour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()
                        && handleError(errorCode, webView)) {
                    if (!onBackPressed()) {
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    super.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // isAdded stops a page finishing after detach from reaching the listener.
                if (isAdded() && !forceShowLoading) {
                    forceShowLoading = true;
                    onFragmentInteractionListener.hideProgressBar();
                }
            }

            // Request-based variant for newer API levels. A URL is taken over only when it
            // contains validacao-login, carries a non-empty token query parameter and has the
            // login origin; returning true keeps the WebView from loading it.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().contains("validacao-login") && !TextUtils.isEmpty(request.getUrl().getQueryParameter("token"))
                        && isLoginOrigin(request.getUrl().toString())) {
                    LoginByExternalUrlFragment.this.onLoginSuccess(request.getUrl().getQueryParameter("token"));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Same test as the request-based variant, applied to the raw URL string; any other
                // URL goes to the default handling.
                final Uri uri = Uri.parse(url);
                if (url.contains("validacao-login") && !TextUtils.isEmpty(uri.getQueryParameter("token"))
                        && isLoginOrigin(url)) {
                    LoginByExternalUrlFragment.this.onLoginSuccess(uri.getQueryParameter("token"));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // JavaScript must be on for the page to call the bridge; cache is disabled and cleared so
        // no stored copy of the login page is shown.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        addJavascriptInterface();

        // Cookies, history and form data are wiped before loading so nothing from an earlier
        // session carries into this login.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        webView.clearHistory();
        webView.clearFormData();

        webView.loadUrl(getWebviewUrl());
    }

    protected void addJavascriptInterface() {
        webView.addJavascriptInterface(new JavaScriptCallback(), JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Origins match when scheme and host are equal ignoring case and the ports are equal.
     * Uri.getPort returns -1 when no port is written, so a login URL without a port does not match
     * a page at the same host with an explicit 443, while host names differing only in case do
     * match. A null URL on either side gives false.
     */
    private boolean isLoginOrigin(final String url) {
        final String loginUrl = getWebviewUrl();
        if (url == null || loginUrl == null) {
            return false;
        }
        final Uri page = Uri.parse(url);
        final Uri login = Uri.parse(loginUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(login.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(login.getHost())
                && page.getPort() == login.getPort();
    }

    /**
     * Sets the listener and announces the start; a host without OnFragmentListener gets a
     * RuntimeException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) context;
            onFragmentInteractionListener.onLoginFragmentStarted();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
            onFragmentInteractionListener.onLoginFragmentStarted();
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, so each one posts its
     * work to the WebView's UI thread.
     */
    public class JavaScriptCallback {
        @JavascriptInterface
        public void userCallback(String token, String errorMessage) {
            webView.post(() -> {
                // Calls made while a page of another origin is loaded are dropped.
                if (!isLoginOrigin(webView.getUrl())) {
                    return;
                }
                // An empty token means the page reports failure, with errorMessage as the text
                // shown.
                if (token.isEmpty()) {
                    onLoginError(errorMessage);
                } else {
                    onLoginSuccess(token);
                }
            });
        }

        @JavascriptInterface
        public void userNotClientCallback() {
            // Goes back in WebView history, or hides the progress bar when there is no history.
            webView.post(() -> onBackPressed());
        }
    }

    /**
     * Order matters: the token is stored first, then a sync runs, and the listener hears of
     * success only after the sync emits true. A sync emitting false is reported as an error,
     * which hides the progress bar.
     */
    private void onLoginSuccess(final String token) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFragmentInteractionListener.showProgressBar();
                ContextInfo.getInstance().getUserManager().setUserToken(token)
                        .subscribe(onTokenUpdate(() -> {
                            // The listener may have been cleared by onDetach while the token store
                            // and sync were running.
                            if (onFragmentInteractionListener != null) {
                                onFragmentInteractionListener.onLoginSuccess(authenticationMethods);
                            }
                        }), error -> {
                            // Errors are shown only while attached, because the StartActivity cast
                            // and getString need the activity.
                            if (isAdded()) {
                                ((StartActivity) getActivity()).onError(error, getString(R.string.default_login_error));
                            }
                        });
            }
        });
    }

    /**
     * Shows the error through the host, which must be a StartActivity. It then resets WebView
     * state and reloads the action param with the stored user's token appended.
     */
    private void onLoginError(final String errorMessage) {
        ((StartActivity) getActivity()).onError(new Throwable(errorMessage), errorMessage);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
                CookieManager.getInstance().removeAllCookie();
                webView.clearHistory();
                webView.clearFormData();
                webView.loadUrl(authenticationMethods.getActionParam() + ContextInfo.getInstance().getUserManager().getUser().getToken());
            }
        });
    }

    /**
     * Builds the subscriber for setUserToken. On any emitted value it starts a sync and passes
     * runnable on to onSyncSubscribe; a sync error is shown as the default login error while
     * attached.
     */
    private Action1<Boolean> onTokenUpdate(final Runnable runnable) {
        return success -> {
            ContextInfo.getInstance().getSyncManager().sync()
                    .subscribe(onSyncSubscribe(runnable), error -> {
                        if (isAdded()) {
                            ((StartActivity) getActivity()).onError(error, getString(R.string.default_login_error));
                        }
                    });
        };
    }

    /**
     * A true result runs runnable when one is given; a false result shows the default login error
     * if still attached and skips runnable.
     */
    private Action1<Boolean> onSyncSubscribe(final Runnable runnable) {
        return success -> {
            if (!success) {
                if (isAdded()) {
                    ((StartActivity) getActivity()).onError(new Throwable(), getString(R.string.default_login_error));
                }
            } else if (runnable != null) {
                runnable.run();
            }
        };
    }


    /**
     * Returns true when the press was used to move back in WebView history. False means no page
     * was left: the progress bar is hidden and the caller decides, as onReceivedError does by
     * hiding the WebView.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.hideProgressBar();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(runnableInit);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the null checks elsewhere skip listener calls once the activity is gone.
        onFragmentInteractionListener = null;
        super.onDetach();
    }

    /**
     * Returns true only for bad URL, SSL handshake failure, host lookup failure and timeout, after
     * showing a long toast with the default error text. Every other code returns false, and the
     * other listed codes are logged at debug level with a description.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean handleError(int errorCode, WebView webView) {
        String errorDescription = null;
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                errorDescription = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_BAD_URL:
                Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                return true;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                errorDescription = "Too many requests during this load";
                break;
            case WebViewClient.ERROR_UNKNOWN:
                errorDescription = "Generic error";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                return true;
            case WebViewClient.ERROR_CONNECT:
                errorDescription = "Failed to connect to the server";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                return true;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                errorDescription = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorDescription = "Too many redirects";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                errorDescription = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                errorDescription = "unsupported scheme";
                break;
            case WebViewClient.ERROR_FILE:
                errorDescription = "Generic file error";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorDescription = "File not found";
                break;
            case WebViewClient.ERROR_IO:
                errorDescription = "The server failed to communicate. Try again later.";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                Toast.makeText(webView.getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                return true;
        }

        if (errorDescription != null)
            Log.d("TAG", "ERROR " + errorDescription + " ---- " + errorCode);

        return false;
    }
}
