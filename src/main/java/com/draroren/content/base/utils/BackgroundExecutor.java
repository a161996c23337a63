package com.draroren.content.base.utils;

import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread on a shared pool. Several tasks run at once, so a task that blocks
 * (e.g. waiting on a semaphore) does not hold up the others.
 */
public final class BackgroundExecutor {

    private static final String TAG = "BackgroundExecutor";

    /**
     * A ScheduledThreadPoolExecutor never grows past its core size, and extra tasks wait in its
     * queue. E.g. 8 cores give 16 threads, and 1 core gives 4.
     */
    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(
            Math.max(4, 2 * Runtime.getRuntime().availableProcessors()),
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BackgroundExecutor-" + count.incrementAndGet());
                    // Daemon threads do not keep the process's VM alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private BackgroundExecutor() {
    }

    /**
     * Runs the runnable on the pool as soon as a thread is free.
     */
    public static void execute(final Runnable runnable) {
        // This executor keeps a task's exception in a Future that nothing here reads. Without this
        // wrapper, failures would vanish without a log line.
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
     * Runs the task after its delay.
     */
    public static void execute(final Task task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Throwable t) {
                    // Like an exception in a pool task, it ends only this task.
                    Log.e(TAG, "Background task '" + task.id + "' failed", t);
                }
            }
        };
        // A zero or negative delay runs the task as soon as a thread is free.
        if (task.delay > 0) {
            // The returned future is dropped, so a scheduled task cannot be cancelled.
            EXECUTOR.schedule(runnable, task.delay, TimeUnit.MILLISECONDS);
        } else {
            EXECUTOR.execute(runnable);
        }
    }

    /**
     * A unit of background work: an id naming it and a delay in milliseconds before it runs. The
     * serial parameter is not used: every caller gives none.
     */
    public abstract static class Task {

        private final String id;
        private final long delay;

        /**
         * delay is in milliseconds.
         */
        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
        }

        public abstract void execute();
    }
}
