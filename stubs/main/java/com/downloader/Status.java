// Stand-in for PRDownloader's Status (com.downloader): the state of a download id in the queue.
package com.downloader;

/**
 * PRDownloader's Status also has COMPLETED, CANCELLED and FAILED.
 */
public enum Status {
    /** Waiting for a worker thread. */
    QUEUED,
    RUNNING,
    /** Stopped by pause; the partial file is kept for resume. */
    PAUSED,
    /** Not in the queue: never started, finished, failed or cancelled. */
    UNKNOWN
}
