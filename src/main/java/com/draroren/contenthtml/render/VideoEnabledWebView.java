package com.draroren.contenthtml.render;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The HTML player's WebView; its VideoEnabledWebChromeClient shows the page's HTML5 videos full
 * screen.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * The constructors let the view be built in code or inflated from XML, with or without a
     * default style attribute.
     */
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
