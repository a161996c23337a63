// Stand-in for PRDownloader (com.downloader.PRDownloader): a file downloader with pause, resume and
// cancel. Downloads run on worker threads with okhttp; progress and results are posted to the main
// thread. Only the members the app calls.
package com.downloader;

import android.content.Context;

import com.downloader.internal.DownloadRequestQueue;
import com.downloader.internal.ResumeRecords;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** Must be called before the first download; later calls replace the settings. */
    public static void initialize(Context context, PRDownloaderConfig config) {
        Context appContext = context.getApplicationContext();
        DownloadRequestQueue.getInstance().configure(appContext != null ? appContext : context,
                config != null ? config : PRDownloaderConfig.newBuilder().build());
    }

    /** A download of url to the file dirPath/fileName. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Forgets the resume records of downloads not touched for the given number of days (0: all of
     * them) and deletes their partial files. Downloads still in the queue are left alone.
     */
    public static void cleanUp(int days) {
        // Runs on the calling thread; PRDownloader does its clean-up on a background executor.
        ResumeRecords records = DownloadRequestQueue.getInstance().getResumeRecords();
        if (records != null) {
            records.removeOlderThan(days, DownloadRequestQueue.getInstance());
        }
    }
}
