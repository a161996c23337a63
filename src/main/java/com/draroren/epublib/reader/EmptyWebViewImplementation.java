/*
 * Stands in as a no-op CustomWebView.CustomWebViewInterface: every callback does nothing, and
 * every method with a return value gives false or null.
 */
package com.draroren.epublib.reader;

import android.view.ActionMode;

import com.draroren.epublib.view.PageCurlView;

public class EmptyWebViewImplementation implements CustomWebView.CustomWebViewInterface {
    @Override
    public void onScrollChanged() {

    }

    /**
     * Always returns false, whatever the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageFinished(String url, int currentPage) {

    }

    @Override
    public void onScaleChanged() {

    }

    @Override
    public void onInit(int bottom, int right) {

    }

    @Override
    public ActionMode onStartActionMode(ActionMode mode) {
        return null;
    }

    @Override
    public void onTouchLeft() {

    }

    @Override
    public void onTouchCenter() {

    }

    @Override
    public void onTouchRight() {

    }

    @Override
    public PageCurlView getPageCurlView() {
        return null;
    }
}
