// Stand-in for PRDownloader's DownloadRequest (com.downloader.request): one download of a URL to
// dirPath/fileName. Its id is made from the URL, the folder and the file name, so the same target
// always has the same id. The file is written as fileName + ".temp" and renamed when complete.
package com.downloader.request;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private volatile OnProgressListener onProgressListener;
    private volatile OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadId = idOf(url, dirPath, fileName);
    }

    /** Never 0 (the app uses 0 for "no download"). */
    private static int idOf(String url, String dirPath, String fileName) {
        int id = (url + File.separator + dirPath + File.separator + fileName).hashCode();
        return id == 0 ? 1 : id;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /** The stand-in keeps no tag: nothing asks for it. */
    public DownloadRequest setTag(Object tag) {
        // The tag is dropped, so it cannot pick downloads out the way PRDownloader's cancel(tag)
        // does.
        return this;
    }

    /**
     * Queues the download and returns its id. If the same target is already queued, running or
     * paused, that download goes on (a paused one is resumed) and reports to this request's listeners.
     */
    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return DownloadRequestQueue.getInstance().add(this);
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public OnProgressListener getOnProgressListener() {
        return onProgressListener;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    /** Takes over the listeners of a newer request for the same target. */
    public void takeListenersFrom(DownloadRequest other) {
        this.onProgressListener = other.onProgressListener;
        this.onDownloadListener = other.onDownloadListener;
    }
}
