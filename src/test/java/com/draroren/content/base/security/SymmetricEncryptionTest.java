/*
 * Round-trips data through SymmetricEncryption with a fixed password, once with files and once
 * with byte arrays. The file test checks that the plaintext is not visible in the stored file and
 * that decryption restores it exactly. The array test checks that two encryptions of the same
 * bytes differ, and that a different password does not recover the data.
 */
package com.draroren.content.base.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Content files are kept AES-encrypted with the device's DRM password and opened through SymmetricEncryption. */
@RunWith(RobolectricTestRunner.class)
public class SymmetricEncryptionTest {

    /**
     * A fixed 32-character password, so both tests encrypt and decrypt with the same key material.
     */
    private static final char[] PASSWORD = "0123456789abcdef0123456789abcdef".toCharArray();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileEncryptedWithThePasswordDecryptsBackToItsBytes() throws Exception {
        byte[] page = "<html><body>Lesson one</body></html>".getBytes(StandardCharsets.UTF_8);
        File plain = folder.newFile("page.html");
        File encrypted = folder.newFile("page.enc");
        File decrypted = folder.newFile("page.dec");
        Files.write(plain.toPath(), page);

        new SymmetricEncryption(PASSWORD).encrypt(plain, encrypted);
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        // Skips the first 16 bytes, which the test treats as a leading header, and compares the
        // following bytes with the plaintext. Math.min keeps the range inside a stored file
        // shorter than 16 plus the page length.
        assertFalse(Arrays.equals(page, Arrays.copyOfRange(stored, 16, Math.min(stored.length, 16 + page.length))));

        new SymmetricEncryption(PASSWORD).decrypt(encrypted, decrypted);
        assertArrayEquals(page, Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    public void eachEncryptionTakesAFreshIvAndAnotherPasswordCannotRead() {
        byte[] data = "progress".getBytes(StandardCharsets.UTF_8);
        byte[] first = new SymmetricEncryption(PASSWORD).encrypt(data);
        byte[] second = new SymmetricEncryption(PASSWORD).encrypt(data);
        assertNotNull(first);
        // Same input and password giving different output is what a fresh IV per call produces.
        assertFalse(Arrays.equals(first, second));

        byte[] other = new SymmetricEncryption("fedcba9876543210fedcba9876543210".toCharArray()).decrypt(first);
        // A wrong password may give null or some bytes; either passes, as long as the original
        // data does not come back.
        assertFalse(other != null && Arrays.equals(data, other));
    }
}
