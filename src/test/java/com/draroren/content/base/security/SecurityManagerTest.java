/*
 * Signing in registers the device's public key with the backend. The test then checks that the
 * manager marks the key as saved, and that the DRM password the backend issued for this device id
 * is the one the manager returns as the content password.
 */
package com.draroren.content.base.security;

import static com.draroren.minutocarreira.AppDriver.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device key registration: the public key goes to the backend, whose DRM password comes back encrypted with it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest extends WithBackend {

    @Test
    public void theDeviceKeyIsRegisteredAndTheDrmPasswordKept() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        // The sign-in flow itself sends the key; no separate call is made here.
        assertTrue(requested("users/publickey/set"));
        SecurityManager securityManager = ContextInfo.getInstance().getSecurityManager();
        assertTrue(securityManager.isPublicKeySaved());
        // The backend's copy is looked up by the device id the manager reports, so both sides
        // refer to the same device.
        String issued = AppDriver.server.getDrmPassword(securityManager.getDeviceId());
        assertNotNull(issued);
        // Equal strings show the password was received and decrypted on the device side.
        assertEquals(issued, securityManager.getContentPassword());
    }
}
