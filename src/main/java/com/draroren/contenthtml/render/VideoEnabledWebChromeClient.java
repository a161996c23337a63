package com.draroren.contenthtml.render;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Chrome client that shows an HTML5 video full screen: the page's custom view is put into
 * videoLayout while nonVideoLayout (the page) is hidden, and the other way round when the video
 * leaves full screen. loadingView is shown while the video loads.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters (true) or leaves (false) full screen, so the activity can change
     * its window flags.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;

    private boolean isVideoFullscreen;
    private View customView;
    private CustomViewCallback customViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                       VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
        // The video layout stays hidden until a video goes full screen.
        if (videoLayout != null) {
            videoLayout.setVisibility(View.GONE);
        }
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With nowhere to show the video, full screen is refused at once so the WebView leaves its
        // full-screen state.
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        // A second video while one is full screen replaces it.
        if (customView != null) {
            // Hiding the old video first tells its callback it was hidden before the new one takes
            // its place.
            onHideCustomView();
        }
        customView = view;
        customViewCallback = callback;
        isVideoFullscreen = true;

        if (nonVideoLayout != null) {
            // INVISIBLE rather than GONE keeps the page's size, so the page is not laid out again
            // behind the video.
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // The guard makes repeated calls no-ops, for example a back press and the page's own exit
        // both hiding the video.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(customView);
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.VISIBLE);
        }
        // The page gets the focus back, so keys and back presses reach it again.
        if (webView != null) {
            webView.requestFocus();
        }

        // The fields are cleared before the callback runs, so anything it triggers finds no
        // full-screen video.
        CustomViewCallback callback = customViewCallback;
        customView = null;
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            // The loading view is made visible every time it is handed out. Without one, the
            // WebView's default is used.
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen when a video is shown; returns whether the back press was used for that.
     */
    public boolean onBackPressed() {
        // Returning false lets the activity handle the back press as usual.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
