package com.draroren.minutocarreira;

import com.draroren.content.base.download.DownloadManager;
import com.draroren.content.base.security.SecurityManager;
import com.draroren.contentsync.SyncManager;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of DrarorenB2cApplication (its name with "Test" before it), once a test. Tests share
 * one JVM, so the process singletons that an earlier test made are dropped first: each test starts as a new process.
 */
public class TestDrarorenB2cApplication extends DrarorenB2cApplication {

    @Override
    public void onCreate() {
        // Dropped before super.onCreate, so the app builds new singletons.
        drop(SecurityManager.class);
        drop(DownloadManager.class);
        // A sync that an earlier test left running would keep this static flag set.
        SyncManager.setIsSyncing(false);
        super.onCreate();
    }

    private static void drop(Class<?> singleton) {
        try {
            // The field must be named "instance". Otherwise the test fails with
            // IllegalStateException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // Static field, so there is no target object.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
