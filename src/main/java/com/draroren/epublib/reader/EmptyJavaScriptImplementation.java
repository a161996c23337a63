/*
 * Implements every JavascriptCallbackInterface callback as a no-op, for places that need a
 * callback object but ignore page events.
 */
package com.draroren.epublib.reader;

public class EmptyJavaScriptImplementation implements JavaScriptCallback.JavascriptCallbackInterface {
    @Override
    public void setLayerType(boolean isFixedLayout) {

    }

    @Override
    public void onGetSelectionSize(int size) {

    }

    @Override
    public void onGetTextWithIndex(String text, String cfi, int currentPage, boolean last) {

    }

    @Override
    public void onGetVisibleText(String json) {

    }

    @Override
    public void onSelectionText(String selectionText, boolean multiSelection) {

    }

    @Override
    public void onPageScroll() {

    }

    @Override
    public void onMediaRequest(String url, int action) {

    }

    @Override
    public void onSearch(int count) {

    }

    /**
     * The only method with a result; it always returns false, so callers checking it treat the
     * document as not fixed layout.
     */
    @Override
    public boolean isFixedLayout() {
        return false;
    }

    @Override
    public void onMediaPlaying(boolean playing) {

    }

    @Override
    public void onAnnotationClick(int annotationID) {

    }

    @Override
    public void onDoubleTap(String selectedBookText) {

    }

    @Override
    public void onLoad() {

    }

    /**
     * Page counts and page info sent by the page are dropped.
     */
    @Override
    public void onPageCount(int actualPage, int pages, String[] jsBookInfo) {

    }

    @Override
    public void setCurrentPage(int actualPage) {

    }
}
