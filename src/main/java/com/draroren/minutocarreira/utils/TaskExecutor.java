/*
 * Starts a new thread for every runnable and returns at once.
 */
package com.draroren.minutocarreira.utils;

public class TaskExecutor {
    public static void runInBackground(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
    }
}
