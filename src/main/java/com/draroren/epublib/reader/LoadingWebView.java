/*
 * Runs a page-info script once content finishes loading. The page number is passed in with the
 * content and stored, and is then read back for the script call.
 */
package com.draroren.epublib.reader;

import android.content.Context;
import android.util.AttributeSet;

public class LoadingWebView extends CustomWebView {
    public LoadingWebView(Context context) {
        super(context);
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageFinished(String url) {
        // Builds a call such as getAllPagesInfo(3); with the stored page and ignores the script's
        // result.
        evaluateJavascript("getAllPagesInfo(" + getActualPage() + ");", null);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, int currentPage) {
        setActualPage(currentPage);
        // The content is declared as XHTML in UTF8, with no history URL.
        loadDataWithBaseURL(baseUrl, data, "application/xhtml+xml", "UTF8", null);
    }
}
