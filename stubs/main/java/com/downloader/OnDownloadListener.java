// Stand-in for PRDownloader's OnDownloadListener (com.downloader): told on the main thread when a
// download ends. Pause and cancel end it without a call.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
