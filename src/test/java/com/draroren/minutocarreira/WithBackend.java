package com.draroren.minutocarreira;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Test classes that run the app against the backend stand-in: it starts before the Application is created, since the
 * app reads its endpoint once, at its start, and stops after the class.
 */
public abstract class WithBackend {

    /**
     * Runs once per class, before Robolectric creates the Application for the first test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppDriver.stopBackend();
    }
}
