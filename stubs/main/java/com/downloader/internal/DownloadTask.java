// Part of the PRDownloader stand-in (com.downloader.internal): does one download on a worker thread
// with okhttp, writing dirPath/fileName.temp (appending with a Range header when resuming) and
// renaming it to dirPath/fileName when complete. Progress, completion and errors are posted to the
// main thread. Server errors are HTTP error statuses; connection errors are network I/O failures.
package com.downloader.internal;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DownloadTask {

    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_NS = 100_000_000L;

    private final DownloadRequestQueue queue;
    private final DownloadRequest request;
    private final ResumeRecords records;
    private final int id;
    private volatile Status status = Status.QUEUED;
    /** Raised by every (re)start and stop; a worker of an older generation quits. */
    private volatile int generation;
    private volatile Call call;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    DownloadTask(DownloadRequestQueue queue, DownloadRequest request, ResumeRecords records) {
        this.queue = queue;
        this.request = request;
        this.records = records;
        this.id = request.getDownloadId();
    }

    static File tempFile(String dirPath, String fileName) {
        return new File(dirPath, fileName + ".temp");
    }

    int getId() {
        return id;
    }

    DownloadRequest getRequest() {
        return request;
    }

    Status getStatus() {
        return status;
    }

    /** Queues a run; resume goes on from the partial file, else the download starts over. */
    synchronized Runnable prepareRun(boolean resume) {
        final int myGeneration = ++generation;
        status = Status.QUEUED;
        return () -> run(myGeneration, resume);
    }

    /** Pause (PAUSED) or cancel (UNKNOWN): the worker stops at once, keeping the partial file. */
    synchronized void stop(Status newStatus) {
        generation++;
        status = newStatus;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private boolean isCurrent(int myGeneration) {
        return generation == myGeneration;
    }

    /** After cancel: deletes the partial file unless the same target was started again meanwhile. */
    void deletePartialFile() {
        synchronized (queue.lockOf(id)) {
            if (queue.isQueued(id)) {
                return;
            }
            tempFile(request.getDirPath(), request.getFileName()).delete();
            if (records != null) {
                records.remove(id);
            }
        }
    }

    private void run(int myGeneration, boolean resume) {
        synchronized (queue.lockOf(id)) {
            if (!queue.isCurrent(this)) {
                return;
            }
            synchronized (this) {
                if (!isCurrent(myGeneration)) {
                    return;
                }
                status = Status.RUNNING;
            }
            try {
                download(myGeneration, resume, true);
            } finally {
                call = null;
            }
        }
    }

    private void download(int myGeneration, boolean resume, boolean mayRetry) {
        File dir = new File(request.getDirPath());
        File temp = tempFile(request.getDirPath(), request.getFileName());
        File target = new File(dir, request.getFileName());

        if (!dir.isDirectory() && !dir.mkdirs()) {
            fail(myGeneration, new Error(false, false, "cannot create " + dir));
            return;
        }
        if (!resume) {
            temp.delete();
        }
        long written = temp.exists() ? temp.length() : 0;

        Request.Builder httpRequest;
        try {
            httpRequest = new Request.Builder().url(request.getUrl());
        } catch (RuntimeException e) {
            fail(myGeneration, new Error(false, false, "bad url: " + e.getMessage()));
            return;
        }
        if (written > 0) {
            httpRequest.header("Range", "bytes=" + written + "-");
        }

        Response response;
        synchronized (this) {
            if (!isCurrent(myGeneration)) {
                return;
            }
            call = queue.client().newCall(httpRequest.build());
        }
        try {
            response = call.execute();
        } catch (IOException | RuntimeException e) {
            fail(myGeneration, new Error(false, true, String.valueOf(e)));
            return;
        }

        try (ResponseBody body = response.body()) {
            int code = response.code();
            if (code == 416 && written > 0 && mayRetry) {
                // The partial file does not fit the server's file any more: start over.
                response.close();
                download(myGeneration, false, false);
                return;
            }
            if (!response.isSuccessful() || body == null) {
                fail(myGeneration, new Error(true, false, "HTTP " + code));
                return;
            }
            boolean append = code == 206 && written > 0;
            if (!append) {
                written = 0;
            }
            long length = body.contentLength();
            long total = length >= 0 ? written + length : -1;
            if (records != null) {
                records.save(id, request.getUrl(), request.getDirPath(), request.getFileName());
            }

            long lastProgress = System.nanoTime() - PROGRESS_INTERVAL_NS;
            long reported = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                while (true) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (IOException e) {
                        fail(myGeneration, new Error(false, true, String.valueOf(e)));
                        return;
                    }
                    if (n < 0) {
                        break;
                    }
                    if (!isCurrent(myGeneration)) {
                        return;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        fail(myGeneration, new Error(false, false, String.valueOf(e)));
                        return;
                    }
                    written += n;
                    long now = System.nanoTime();
                    if (now - lastProgress >= PROGRESS_INTERVAL_NS || written == total) {
                        lastProgress = now;
                        reported = written;
                        postProgress(myGeneration, new Progress(written, total));
                    }
                }
                if (reported != written && written > 0) {
                    postProgress(myGeneration, new Progress(written, total));
                }
            } catch (IOException e) {
                fail(myGeneration, new Error(false, false, String.valueOf(e)));
                return;
            }

            if (!isCurrent(myGeneration)) {
                return;
            }
            if (total >= 0 && written < total) {
                fail(myGeneration, new Error(false, true, "connection closed after " + written + " of " + total + " bytes"));
                return;
            }
            target.delete();
            if (!temp.renameTo(target)) {
                fail(myGeneration, new Error(false, false, "cannot rename " + temp + " to " + target));
                return;
            }
            if (records != null) {
                records.remove(id);
            }
            complete(myGeneration);
        }
    }

    private void postProgress(int myGeneration, Progress progress) {
        mainThread.post(() -> {
            OnProgressListener listener = request.getOnProgressListener();
            if (listener != null && isCurrent(myGeneration)) {
                listener.onProgress(progress);
            }
        });
    }

    private void complete(int myGeneration) {
        finish(myGeneration, OnDownloadListener::onDownloadComplete);
    }

    /** Reports an error, unless the download was paused or cancelled meanwhile (then nothing is said). */
    private void fail(int myGeneration, Error error) {
        finish(myGeneration, listener -> listener.onError(error));
    }

    /** Ends the download and gives its listener the outcome, unless it was paused or cancelled meanwhile. */
    private void finish(int myGeneration, Consumer<OnDownloadListener> outcome) {
        synchronized (this) {
            if (!isCurrent(myGeneration)) {
                return;
            }
            status = Status.UNKNOWN;
        }
        queue.finished(this);
        mainThread.post(() -> {
            OnDownloadListener listener = request.getOnDownloadListener();
            if (listener != null) {
                outcome.accept(listener);
            }
        });
    }
}
