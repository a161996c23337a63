package com.draroren.content.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the main (UI) thread. A task is always posted, so it runs after the current UI
 * work even when the caller is already on the main thread.
 */
public final class UiThreadExecutor {

    private UiThreadExecutor() {
    }

    /**
     * Posts the task to the main thread after {@code delay} milliseconds. The id tags the posted
     * task (the empty id is a tag like any other).
     */
    public static void runTask(String id, Runnable task, long delay) {
        // The delay counts on the uptime clock, so time spent in deep sleep does not count. A
        // negative delay posts the task at once.
        new Handler(Looper.getMainLooper()).postAtTime(task, id, SystemClock.uptimeMillis() + Math.max(0L, delay));
    }
}
