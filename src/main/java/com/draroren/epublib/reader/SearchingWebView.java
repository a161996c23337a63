/*
 * A web view that keeps a search query with each page load and runs that search once the page has
 * finished loading.
 */
package com.draroren.epublib.reader;

import android.content.Context;
import android.util.AttributeSet;

public class SearchingWebView extends CustomWebView {
    private String query;

    public SearchingWebView(Context context) {
        super(context);
    }

    public SearchingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the query before loading, because the search can only run in onPageFinished.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, int actualPageNr, String query) {
        setActualPage(actualPageNr);
        this.query = query;
        loadDataWithBaseURL(baseUrl, data, ReaderUtil.MIME_TYPE, ReaderUtil.CHARSET_ENCODING, "");
    }

    @Override
    public void onPageFinished(String url) {
        ReaderUtil.search(this, query);
    }

}
