/*
 * Bridges page script to the Java side of the reader. Each method marked @JavascriptInterface can
 * be called from script running in the WebView. Most of them forward their arguments straight to
 * the JavascriptCallbackInterface given at construction. getContentWidth first converts its page
 * count from text, playAudio and playVideo tag the request with a media type, and log writes to
 * logcat.
 */
package com.draroren.epublib.reader;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptCallback {
    /**
     * These values are passed as the mediatype argument of onMediaRequest, so the host can tell
     * which bridge method made the request.
     */
    public static final int MEDIA_VIDEO = 1;
    public static final int MEDIA_AUDIO = 2;

    /**
     * Set once by the constructor and shared by every bridge call. A null value makes each
     * forwarding call fail with a NullPointerException.
     */
    private final JavascriptCallbackInterface javascriptCallbackInterface;

    public JavaScriptCallback(JavascriptCallbackInterface javascriptCallbackInterface) {
        this.javascriptCallbackInterface = javascriptCallbackInterface;
    }

    /**
     * WebView runs script-interface methods on its own background thread, not the UI thread, so
     * the receiver must hand off any view work itself.
     */
    @JavascriptInterface
    public void onPageScroll() {
        javascriptCallbackInterface.onPageScroll();
    }

    /**
     * Script sends the page count as text, which may be fractional. It is parsed as a double and
     * truncated, so "12.7" yields 12. A null or non-numeric value throws inside the try; the stack
     * trace is printed and onPageCount is not called.
     */
    @JavascriptInterface
    public void getContentWidth(final String countPages, int currentPage, String[] groupData) {
        try {
            Double pages = Double.parseDouble(countPages);
            int paging = pages.intValue();
            javascriptCallbackInterface.onPageCount(paging, currentPage, groupData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getSearchResult(int result){
        javascriptCallbackInterface.onSearch(result);
    }

    @JavascriptInterface
    public void mediaIsPlaying(boolean isMultimediaPlaying) {
        javascriptCallbackInterface.onMediaPlaying(isMultimediaPlaying);
    }

    @JavascriptInterface
    public void playAudio(String idAudio) {
        javascriptCallbackInterface.onMediaRequest(idAudio, MEDIA_AUDIO);
    }

    /**
     * Same as playAudio, except the request is tagged MEDIA_VIDEO.
     */
    @JavascriptInterface
    public void playVideo(String idAudio) {
        javascriptCallbackInterface.onMediaRequest(idAudio, MEDIA_VIDEO);
    }

    @JavascriptInterface
    public void log(String message){
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // failing.
        Log.d("TAG","" + message);
    }

    @JavascriptInterface
    public void onSelectionText(String text, boolean isMultimediaPlaying) {
        javascriptCallbackInterface.onSelectionText(text, isMultimediaPlaying);
    }

    @JavascriptInterface
    public void onGetSelectionSize(int size) {
        javascriptCallbackInterface.onGetSelectionSize(size);
    }

    @JavascriptInterface
    public void onGetTextWithIndex(String text, String fullText, int page, boolean isFullText) {
        javascriptCallbackInterface.onGetTextWithIndex(text, fullText, page, isFullText);
    }

    @JavascriptInterface
    public void onGetVisibleText(String fullText) {
        javascriptCallbackInterface.onGetVisibleText(fullText);
    }

    /**
     * The boolean goes back to the calling script as this call's return value.
     */
    @JavascriptInterface
    public boolean isFixedLayout() {
        return javascriptCallbackInterface.isFixedLayout();
    }

    @JavascriptInterface
    public void setLayerType(boolean isVisible) {
        javascriptCallbackInterface.setLayerType(isVisible);
    }

    @JavascriptInterface
    public void onLoad() {
        javascriptCallbackInterface.onLoad();
    }

    @JavascriptInterface
    public void onAnnotationClick(int index) {
        javascriptCallbackInterface.onAnnotationClick(index);
    }

    @JavascriptInterface
    public void setCurrentPage(int currentPage) {
        javascriptCallbackInterface.setCurrentPage(currentPage);
    }

    @JavascriptInterface
    public void onDoubleTap(String text) {
        javascriptCallbackInterface.onDoubleTap(text);
    }

    /**
     * Implemented by the host to receive the forwarded events. Apart from isFixedLayout, every
     * method returns nothing, so script only gets an answer from that one.
     */
    public interface JavascriptCallbackInterface {
        void onPageCount(int pagesCount, int currentPage, String[] contentData);
        void onMediaPlaying(boolean isMultimediaPlaying);
        void onMediaRequest(String mediaRequest, int mediatype);
        void onGetSelectionSize(int size);
        void onSelectionText(String text, boolean isKeyboardOpen);
        void onGetTextWithIndex(String text, String fullText, int page, boolean isFullText);
        void onGetVisibleText(String fullText);
        boolean isFixedLayout();
        void onPageScroll();
        void setLayerType(boolean isVisible);
        void onLoad();
        void onAnnotationClick(int index);
        void onSearch(int result);
        void setCurrentPage(int currentPage);
        void onDoubleTap(String wordSelection);
    }
}
