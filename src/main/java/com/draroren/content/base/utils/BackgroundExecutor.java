package com.draroren.content.base.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread on a shared pool. Several tasks run at once, so a task that blocks
 * (e.g. waiting on a semaphore) does not hold up the others. Tasks that name the same serial run
 * one after another, in the order they were given.
 */
public final class BackgroundExecutor {

    private static final String TAG = "BackgroundExecutor";

    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(
            Math.max(4, 2 * Runtime.getRuntime().availableProcessors()),
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BackgroundExecutor-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Waiting tasks per serial; a serial is present while one of its tasks runs.
     */
    private static final Map<String, Queue<Task>> SERIAL_QUEUES = new HashMap<>();

    private BackgroundExecutor() {
    }

    /**
     * Runs the runnable on the pool as soon as a thread is free.
     */
    public static void execute(final Runnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    // Like an exception in a pool task, it ends only this task.
                    Log.e(TAG, "Background task failed", t);
                }
            }
        });
    }

    /**
     * Runs the task after its delay; with a serial, only after the earlier tasks of that serial
     * have finished.
     */
    public static void execute(final Task task) {
        if (TextUtils.isEmpty(task.serial)) {
            schedule(task);
            return;
        }
        synchronized (SERIAL_QUEUES) {
            Queue<Task> queue = SERIAL_QUEUES.get(task.serial);
            if (queue != null) {
                queue.add(task);
                return;
            }
            SERIAL_QUEUES.put(task.serial, new ArrayDeque<Task>());
        }
        schedule(task);
    }

    private static void schedule(final Task task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Throwable t) {
                    // Like an exception in a pool task, it ends only this task.
                    Log.e(TAG, "Background task '" + task.id + "' failed", t);
                } finally {
                    scheduleNext(task.serial);
                }
            }
        };
        if (task.delay > 0) {
            EXECUTOR.schedule(runnable, task.delay, TimeUnit.MILLISECONDS);
        } else {
            EXECUTOR.execute(runnable);
        }
    }

    private static void scheduleNext(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return;
        }
        Task next;
        synchronized (SERIAL_QUEUES) {
            Queue<Task> queue = SERIAL_QUEUES.get(serial);
            next = queue == null ? null : queue.poll();
            if (next == null) {
                SERIAL_QUEUES.remove(serial);
            }
        }
        if (next != null) {
            schedule(next);
        }
    }

    /**
     * A unit of background work: an id naming it, a delay in milliseconds before it runs and an
     * optional serial (null or empty for none).
     */
    public abstract static class Task {

        private final String id;
        private final long delay;
        private final String serial;

        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        public abstract void execute();
    }
}
