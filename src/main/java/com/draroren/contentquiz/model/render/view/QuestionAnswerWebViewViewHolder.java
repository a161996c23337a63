/*
 * Shows one quiz question inside a WebView that loads a local HTML page from the app's assets.
 * When the page finishes loading, MyWvClient injects a script that configures window.QuestionAPI
 * with the feedback type, colours, content base URL and question JSON. It also registers a
 * listener that calls back into Java through the "Android" JavaScript interface.
 * JavaScriptCallback turns each state change into a QUESTION_STATE and an Answer list and forwards
 * them, with the stored position, to the registered AnswerCallbackInterface. setAnswer must run
 * before the page finishes loading, because onPageFinished reads the feedback type and evaluation
 * id it stores.
 */
package com.draroren.contentquiz.model.render.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.contentquiz.R;
import com.draroren.contentquiz.converter.AnswerConverter;
import com.draroren.contentquiz.values.QUESTION_FEEDBACK;
import com.draroren.contentquiz.values.QUESTION_STATE;

public class QuestionAnswerWebViewViewHolder extends RelativeLayout {

    /**
     * Name under which JavaScriptCallback is exposed to the page; the injected script calls
     * Android.interceptStateChange, so the two must stay identical.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * Held from initWebView until onPageFinished passes it to injectJs.
     */
    private String questionJson;
    private QUESTION_FEEDBACK questionFeedbackType;


    private WebView webView;
    /**
     * Selects the extracted content folder that becomes the page's base URL.
     */
    private int evaluationId;
    /**
     * Not used here except to be handed back unchanged in every state callback, so the listener
     * can tell which question changed.
     */
    private int position;
    private AnswerCallbackInterface callbackInterface;




    /**
     * Both constructors inflate the same layout and then bind the WebView, so that layout must
     * contain R.id.webview.
     */
    public QuestionAnswerWebViewViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_question_webview_answer, this);
        injectViews();
    }

    public QuestionAnswerWebViewViewHolder(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_question_webview_answer, this);
        injectViews();
    }


    protected void injectViews() {
        webView = (WebView) findViewById(R.id.webview);
    }


    /**
     * Only stores values; they are read later when the page finishes loading.
     */
    public void setAnswer(QUESTION_FEEDBACK questionFeedbackType, int evaluationId, int position) {

        this.evaluationId = evaluationId;
        this.position = position;
        this.questionFeedbackType = questionFeedbackType;

    }


    /**
     * value is taken as pixels and compared with 18sp converted to pixels, giving an integer
     * percentage for text zoom; with 18sp = 36px, a value of 54 gives 54*100/36 = 150%.
     */
    public void setFontSize(int value) {
        int defaultFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        int percentage = value * 100 / defaultFontSize;
        webView.getSettings().setTextZoom(percentage);
    }

    public void setCallbackInterface(AnswerCallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * The page is loaded here, but the question is only injected once loading finishes, so the
     * view stays invisible until then.
     */
    public void initWebView(String questionJson) {
        this.questionJson = questionJson;

        // Remote debugging of web contents is turned on only for debuggable builds, and only on
        // KitKat or later, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWvClient());
        // JavaScript must be enabled for QuestionAPI and the injected script to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is disabled and the cache cleared so the asset page is read fresh on every load.
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The interface is registered before loadUrl so the object is available to the page that
        // is about to load.
        addJavascriptInterface();
        webView.clearHistory();
        webView.clearFormData();
        webView.loadUrl("file:///android_asset/WebviewQuiz/index.html");
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_quiz_bg));
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Hardware layer on KitKat and later, software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * Runs 200 ms after being called. Every string argument is spliced into the script inside
     * double quotes exactly as given, so the question JSON is passed to initialize as a string
     * literal.
     */
    protected void injectJs(final String questionJson, final String feedbackType, final String primaryColor,
                            final String secondaryColor, final String tertiaryColor, final String baseUrl) {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String command = "javascript: (function() {" +
                        "    window.QuestionAPI.setDeviceType('SMARTPHONE');" +
                        "   window.QuestionAPI.setFeedbackType(\"" + feedbackType + "\");" +
                        "   window.QuestionAPI.setColors(\"" + primaryColor + "\",\"" + secondaryColor + "\",\"" + tertiaryColor + "\");" +
                        "   window.QuestionAPI.setBaseURL(\"" + baseUrl + "\");" +
                        "   window.QuestionAPI.setStateChangeListener(function(status, answer) {" +
                        "         Android.interceptStateChange(status, JSON.stringify(answer));" +
                        "   });" +
                        "    window.QuestionAPI.initialize(\"" + questionJson + "\");" +
                        "})()";


                // evaluateJavascript exists from KitKat on; older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(command, null);
                } else {
                    webView.loadUrl(command);
                }
                webView.setVisibility(View.VISIBLE);
                // Fades the WebView in over one second after the question has been handed to the
                // page.
                ObjectAnimator.ofFloat(webView, View.ALPHA, 0f, 1f).setDuration(1000).start();

                // Size the web view to the screen height minus the next button
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Relies on a fixed view hierarchy: the fifth ancestor supplies the
                            // height and the fourth ancestor holds the next button. For example, a
                            // height of 1920 with a 144 px button and 24 px margins gives 1920 -
                            // 192 = 1728. Any mismatch throws, and the catch leaves the size
                            // unchanged.
                            int parentHeight = ((View) webView.getParent().getParent().getParent().getParent().getParent()).getHeight();
                            Button button = (Button) ((View) webView.getParent().getParent().getParent().getParent()).findViewById(R.id.next);

                            RelativeLayout.MarginLayoutParams lp = (RelativeLayout.MarginLayoutParams) button.getLayoutParams();
                            int buttonTotalSize = button.getHeight() + lp.topMargin + lp.bottomMargin;

                            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight -buttonTotalSize);

                            webView.setLayoutParams(layoutParams);

                        } catch (Exception e) {

                        }
                    }
                }, 500);

            }
        }, 200);
    }


    /**
     * Like timeOut, this calls QuestionAPI directly, so it only has an effect after the page has
     * loaded and been initialised.
     */
    public void finalizeQuestion() {
        webView.loadUrl("javascript:window.QuestionAPI.finalize()");
    }

    public void timeOut() {
        webView.loadUrl("javascript:window.QuestionAPI.timeOut()");
    }


    protected void addJavascriptInterface() {
        JavaScriptCallback callback = new JavaScriptCallback();
        webView.addJavascriptInterface(callback, JAVASCRIPT_INTERFACE_NAME);
    }


    /**
     * Starts injection only after the page has finished loading, since window.QuestionAPI must
     * exist before it can be configured.
     */
    class MyWvClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC formats as "#3366CC".
            String color1 = String.format("#%06X", (0xFFFFFF & ContextInfo.getInstance().getFlavorManager().getPrimaryColor()));
            String color2 = String.format("#%06X", (0xFFFFFF & ContextInfo.getInstance().getFlavorManager().getPrimaryColor()));
            String color3 = String.format("#%06X", (0xFFFFFF & ContextInfo.getInstance().getFlavorManager().getTertiaryColor()));

            injectJs(questionJson, questionFeedbackType.name(),
                    color1, color2, color3,
                    "file:///" + ContextInfo.getInstance().getFileManager().getContentFolderExtracted(evaluationId) + "/");
        }
    }


    public class JavaScriptCallback {

        @JavascriptInterface
        public void interceptStateChange(String status, String answer) {
            // status is mapped through QUESTION_STATE.getEnum, and answer is the JSON.stringify
            // output that AnswerConverter turns into a list.
            QUESTION_STATE question_state = QUESTION_STATE.getEnum(status);
            // With no listener registered, the state change is dropped.
            if (callbackInterface != null) {
                callbackInterface.stateChangedCallback(question_state, position, AnswerConverter.toAnswerList(answer));
            }
        }
    }
}
