/*
 * Offers RSA key pairs from the Android keystore, AES encryption and decryption of files, and
 * SHA-1 hex digests. getKeyBytes and getKeyPair first make sure a pair exists under the alias
 * through createNewKey, which picks the generation spec by API level, and then read the
 * certificate or keys back. encodeFile and decodeFile stream a file through an AES cipher keyed by
 * generateKey, so decoding depends on generateKey giving the same key it gave when encoding.
 * getSha1 hashes UTF-8 text and renders it with bytesToHex.
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class Crypto {

    /**
     * Hex digits indexed by nibble value, 0 to 15.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final int RSA_KEY_SIZE = 2048;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ENCRYPT_PASSWORD = "ENCRYPT_PASSWORD_PLACEHOLDER";

    /**
     * Returns the first size bytes of the alias's encoded certificate. copyOfRange pads past the
     * end of the array and throws IllegalArgumentException for a negative size.
     */
    public static byte[] getKeyBytes(Context context, String alias, int size) {
        byte[] keyData = new byte[RSA_KEY_SIZE];
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null, null);

            createNewKey(context, keyStore, alias);
            keyStore.load(null, null);
            keyData = keyStore.getCertificate(alias).getEncoded();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Arrays.copyOfRange(keyData, 0, size);
    }

    /**
     * Returns null if any keystore step throws. The pair is created on the first call for an alias
     * and reused after that.
     */
    public static KeyPair getKeyPair(Context context, String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null, null);

            createNewKey(context, keyStore, alias);

            // AndroidKeyStore entries have no password, so null is passed.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            PublicKey publicKey = keyStore.getCertificate(alias)
                    .getPublicKey();

            return new KeyPair(publicKey, privateKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A pair is generated only when the alias is absent, so repeated calls keep the same pair.
     * Failures are logged and swallowed, so they surface when the caller reads the entry.
     */
    private static void createNewKey(Context context, KeyStore keyStore, String alias) throws KeyStoreException {
        try {
            if (!keyStore.containsAlias(alias)) {
                // API 23 and later: the key is limited to signing and verifying, with SHA-256 or
                // SHA-512 digests and PKCS#1 signature padding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

                    generator.initialize(
                            new KeyGenParameterSpec.Builder(
                                    alias,
                                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                                    .setDigests(
                                            KeyProperties.DIGEST_SHA256,
                                            KeyProperties.DIGEST_SHA512)
                                    .setSignaturePaddings(
                                            KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                    .build());

                    generator.generateKeyPair();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // API 18 to 22: a self-signed certificate with serial 1, valid for 20 years
                    // from now.
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 20);

                    KeyPairGeneratorSpec spec =
                            new KeyPairGeneratorSpec.Builder(context)
                                    .setAlias(alias)
                                    .setSubject(
                                            new X500Principal(
                                                    "CN=" + alias + ", O=Android Authority"))
                                    .setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime())
                                    .setEndDate(end.getTime())
                                    .build();

                    KeyPairGenerator generator = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

                    generator.initialize(spec);
                    generator.generateKeyPair();
                } else {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

                    // Below API 18, only the key size is set, using RSA_KEY_SIZE bits.
                    generator.initialize(RSA_KEY_SIZE);
                    generator.generateKeyPair();
                }
            }
        } catch (Exception e) {
            Log.e("TAG", Log.getStackTraceString(e));
        }
    }

    /**
     * Seeds a SHA1PRNG from the provider named "Crypto" with the UTF-8 bytes of ENCRYPT_PASSWORD
     * and draws a 128-bit AES key from it.
     */
    private static byte[] generateKey() throws Exception {
        byte[] key = ENCRYPT_PASSWORD.getBytes("UTF-8");
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        secureRandom.setSeed(key);
        keyGenerator.init(128, secureRandom);

        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * Copies in 1024-byte chunks. Closing cipherOut writes the final padded block and closes fOut,
     * so the output is incomplete if that close is skipped.
     */
    public static void encodeFile(File inputFile, File outputFile) throws Exception {
        FileInputStream fIn = new FileInputStream(inputFile);
        FileOutputStream fOut = new FileOutputStream(outputFile);

        SecretKeySpec sks = new SecretKeySpec(generateKey(), "AES");

        // The bare "AES" transformation leaves mode and padding to the provider. decodeFile uses
        // the same string, so the two stay compatible.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        CipherOutputStream cipherOut = new CipherOutputStream(fOut, cipher);

        byte[] buffer = new byte[1024];
        int read;
        while ((read = fIn.read(buffer)) != -1) {
            cipherOut.write(buffer, 0, read);
        }
        cipherOut.flush();
        cipherOut.close();
        fIn.close();
    }

    /**
     * Reads plaintext through CipherInputStream in 1024-byte chunks; the final block is removed of
     * padding when the stream reaches its end.
     */
    public static void decodeFile(File inputFile, File outputFile) throws Exception {
        FileInputStream fIn = new FileInputStream(inputFile);
        FileOutputStream fOut = new FileOutputStream(outputFile);

        SecretKeySpec sks = new SecretKeySpec(generateKey(), "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cipherIn = new CipherInputStream(fIn, cipher);

        byte[] buffer = new byte[1024];
        int read;
        while ((read = cipherIn.read(buffer)) != -1) {
            fOut.write(buffer, 0, read);
        }
        fOut.flush();
        fOut.close();
        cipherIn.close();
    }

    /**
     * Returns null if hashing fails. A 20-byte digest becomes 40 uppercase hex characters.
     */
    public static String getSha1(String message) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = message.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);
            bytes = md.digest();
            digest = bytesToHex(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Each byte is masked to 0–255 and then split into two nibbles. Example: 0xAF is 175, its high
     * nibble 10 gives 'A' and its low nibble 15 gives 'F'. The byte −1 becomes 255, which gives
     * "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
