package com.draroren.content.base.render;

import androidx.fragment.app.Fragment;

/**
 * Screen LoadingContentActivity shows while a content downloads; the host app may supply its own
 * through BaseInterface.getContentLoadingFragment, LoadingContentFragment is the default.
 */
public abstract class BaseLoadingContentFragment extends Fragment {

    /**
     * Reads the fragment arguments into fields.
     */
    protected abstract void injectExtras();

    /**
     * Shows the download progress in percent; zero or less means unknown (indeterminate).
     */
    public abstract void updateProgress(int progress);

    /**
     * Reveals the download part of the layout.
     */
    public abstract void showDownloadLayout();
}
