package com.draroren.content.base.security;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * The device's RSA key pair. The pair is generated once and kept in two files of the app's files
 * directory: the public key as X.509 (SubjectPublicKeyInfo) bytes, which is also the form sent to
 * the server, and the private key as PKCS#8 bytes. Data that the server encrypts with the public
 * key (RSA with PKCS#1 v1.5 padding) is decrypted with the private key.
 */
public final class AsymmetricEncryption {

    private static final String TAG = "AsymmetricEncryption";

    private static final String KEY_ALGORITHM = "RSA";
    /**
     * Named in full: a bare "RSA" means no padding on some Android providers.
     */
    private static final String CRYPTOGRAPHY_ALGO_MODEL_PADDING = "RSA/ECB/PKCS1Padding";
    /**
     * With a 2048-bit key, the ciphertext must be exactly 256 bytes, and PKCS#1 v1.5 leaves at
     * most 256 - 11 = 245 bytes of plaintext.
     */
    private static final int KEY_SIZE = 2048;

    private static final String PUBLIC_KEY_FILE = "public.key";
    private static final String PRIVATE_KEY_FILE = "private.key";

    private final KeyFactory mKeyFactory;
    /**
     * A Cipher keeps state between init and doFinal. This single instance is shared, which is why
     * decrypt is synchronized.
     */
    private final Cipher mCipher;

    public AsymmetricEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
        mKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        mCipher = Cipher.getInstance(CRYPTOGRAPHY_ALGO_MODEL_PADDING);
    }

    /**
     * Whether both key files exist in the given directory.
     */
    public boolean areKeysAvailable(File directory) {
        // A lone key file counts as no keys, because loadKeys would fail on the missing one.
        return new File(directory, PUBLIC_KEY_FILE).isFile()
                && new File(directory, PRIVATE_KEY_FILE).isFile();
    }

    /**
     * A new key pair, or null when it cannot be generated.
     */
    public KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            generator.initialize(KEY_SIZE);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error generating key pair.", e);
            // Callers must check for null before saving.
            return null;
        }
    }

    /**
     * Writes both keys to the given directory, replacing earlier ones.
     */
    public boolean saveKeys(KeyPair keyPair, File directory) {
        try {
            // The result of mkdirs is ignored. If it fails, writeFile then throws an IOException
            // and the method returns false.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // FileOutputStream truncates an existing file, so earlier keys are overwritten in
            // place.
            writeFile(new File(directory, PUBLIC_KEY_FILE), keyPair.getPublic().getEncoded());
            writeFile(new File(directory, PRIVATE_KEY_FILE), keyPair.getPrivate().getEncoded());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error saving keys.", e);
            return false;
        }
    }

    /**
     * The key pair saved in the given directory, or null when it is missing or unreadable.
     */
    public KeyPair loadKeys(File directory) {
        try {
            byte[] publicBytes = readFile(new File(directory, PUBLIC_KEY_FILE));
            byte[] privateBytes = readFile(new File(directory, PRIVATE_KEY_FILE));
            // The spec types must match what saveKeys wrote: getEncoded gives X.509 bytes for an
            // RSA public key and PKCS#8 bytes for a private key.
            PublicKey publicKey = mKeyFactory.generatePublic(new X509EncodedKeySpec(publicBytes));
            PrivateKey privateKey = mKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateBytes));
            return new KeyPair(publicKey, privateKey);
        } catch (IOException | GeneralSecurityException e) {
            Log.e(TAG, "Error loading keys.", e);
            return null;
        }
    }

    /**
     * Decrypts data that was encrypted with the public key of the pair.
     */
    public synchronized byte[] decrypt(PrivateKey privateKey, byte[] data) throws GeneralSecurityException {
        // The cipher is re-initialised on every call, so one instance serves any key. A wrong key
        // or corrupt data makes doFinal throw BadPaddingException, and data over 256 bytes throws
        // IllegalBlockSizeException.
        mCipher.init(Cipher.DECRYPT_MODE, privateKey);
        return mCipher.doFinal(data);
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer size is fixed from length() before opening. A missing file gives 0 here, but
        // the FileInputStream below then throws.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                // read may return fewer bytes than requested, hence the loop.
                int read = in.read(data, offset, data.length - offset);
                // This means the file became shorter after its length was taken.
                if (read < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                offset += read;
            }
        }
        return data;
    }
}
