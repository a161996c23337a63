// Stand-in for PRDownloader's DownloadRequestQueue (com.downloader.internal): the downloads in
// progress by id, with pause (stop, keep the partial file), resume (go on from the partial file),
// cancel (stop, delete the partial file) and their status. Finished, failed and cancelled downloads
// leave the queue, so their status is UNKNOWN.
package com.downloader.internal;

import android.content.Context;

import com.downloader.PRDownloaderConfig;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadRequestQueue {

    private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();

    private final Map<Integer, DownloadTask> tasks = new HashMap<>();
    /** One lock per id: whoever holds it may touch that id's partial file. */
    private final Map<Integer, Object> locks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private OkHttpClient client;
    private PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private ResumeRecords resumeRecords;

    private DownloadRequestQueue() {
    }

    public static DownloadRequestQueue getInstance() {
        return INSTANCE;
    }

    /** Called by PRDownloader.initialize. */
    public synchronized void configure(Context context, PRDownloaderConfig config) {
        this.config = config;
        this.resumeRecords = new ResumeRecords(context);
    }

    public synchronized ResumeRecords getResumeRecords() {
        return resumeRecords;
    }

    synchronized OkHttpClient client() {
        if (client == null) {
            // Timeouts are fixed at 20 seconds in this stub. In the library they come from
            // PRDownloaderConfig (setReadTimeout, setConnectTimeout), and its default client is
            // built on HttpURLConnection rather than okhttp.
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    Object lockOf(int id) {
        return locks.computeIfAbsent(id, key -> new Object());
    }

    synchronized boolean isQueued(int id) {
        return tasks.containsKey(id);
    }

    synchronized boolean isCurrent(DownloadTask task) {
        return tasks.get(task.getId()) == task;
    }

    /** Queues the request (see DownloadRequest.start) and returns its id. */
    public synchronized int add(DownloadRequest request) {
        int id = request.getDownloadId();
        DownloadTask existing = tasks.get(id);
        if (existing != null) {
            existing.getRequest().takeListenersFrom(request);
            if (existing.getStatus() == Status.PAUSED) {
                resume(id);
            }
            return id;
        }
        ResumeRecords records = resumeRecords;
        boolean databaseEnabled = config.isDatabaseEnabled() && records != null;
        boolean resumeFromFile = databaseEnabled && records.has(id, request.getUrl());
        DownloadTask task = new DownloadTask(this, request, databaseEnabled ? records : null);
        tasks.put(id, task);
        executor.execute(task.prepareRun(resumeFromFile));
        return id;
    }

    public synchronized void pause(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null && (task.getStatus() == Status.RUNNING || task.getStatus() == Status.QUEUED)) {
            task.stop(Status.PAUSED);
        }
    }

    public synchronized void resume(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null && task.getStatus() == Status.PAUSED) {
            executor.execute(task.prepareRun(true));
        }
    }

    public synchronized void cancel(int id) {
        DownloadTask task = tasks.remove(id);
        if (task != null) {
            task.stop(Status.UNKNOWN);
            executor.execute(task::deletePartialFile);
        }
    }

    public synchronized void cancelAll() {
        List<Integer> ids = new ArrayList<>(tasks.keySet());
        for (int id : ids) {
            cancel(id);
        }
    }

    public synchronized Status getStatus(int id) {
        DownloadTask task = tasks.get(id);
        return task == null ? Status.UNKNOWN : task.getStatus();
    }

    /** Takes a finished or failed download out of the queue. */
    synchronized void finished(DownloadTask task) {
        if (tasks.get(task.getId()) == task) {
            tasks.remove(task.getId());
        }
    }
}
