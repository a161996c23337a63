package com.draroren.minutocarreira.custom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draroren.content.base.ContextInfo;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** First start: splash, carrier header enrichment, anonymous device token and device key registration against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer();
        server.start();
        server.pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static boolean requested(String path) {
        List<String> requests = server.getRequests();
        for (String request : requests) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartGetsATokenAndRegistersTheDeviceKey() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        for (int i = 0; i < 100 && !(requested("users/new") && requested("publickey/set")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requested("?msisdnRequest=1"));
        assertTrue(requested("users/new?msisdn="));
        assertTrue(requested("publickey/set"));
        assertTrue(ContextInfo.getInstance().getUserManager().isUserLoggedIn());
        controller.pause().stop().destroy();
    }
}
