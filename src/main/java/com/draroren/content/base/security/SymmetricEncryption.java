package com.draroren.content.base.security;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one password and one Cipher, and every encrypt or decrypt call re-initializes that Cipher.
 * Calls on the same instance must therefore not overlap.
 */
public final class SymmetricEncryption {

    private static final String TAG = "SymmetricEncryption";

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////                                                                                    ////
    ////    CONSTANTS FOR THE SALT AND GENERATION                                           ////
    ////                                                                                    ////
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The iteration count is the number of hashing rounds it does to generate the key from the
     * user password.
     */
    private static final int ITERATIONS = 1024;
    /**
     * The Key length is the length of the cryptography key we want to create, in number of bits.
     */
    private static final int KEY_LENGTH = 256;

    private static final int IV_LENGTH = 16;


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////                                                                                    ////
    ////    CONSTANTS FOR ENCRYPTION / DECRYPTION                                           ////
    ////                                                                                    ////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static final String CRYPTOGRAPHY_ALGORITHM = "AES";
    /**
     * The algorithm used to derive a secret key from the password.
     */
    private static final String SECRET_KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * This is what is used in AES. CBC is the mode of operation, and PKCS5Padding is the way to insert padding if necessary.
     */
    private static final String CRYPTOGRAPHY_ALGO_MODEL_PADDING = "AES/CBC/PKCS5Padding";

    private final char[] mPassword;
    private Cipher mCipher;

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////                                                                                    ////
    ////    CONSTANTS FOR FILE ACCESS                                                       ////
    ////                                                                                    ////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static final String FILE_ACCESS_READ_ONLY = "r";
    private static final String FILE_ACCESS_READ_WRITE = "rw";

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////                                                                                    ////
    ////    CONSTANTS FOR GENERAL                                                           ////
    ////                                                                                    ////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static final String DEFAULT_CHARSET_ENCODING = "UTF-8";

    /**
     * The password array is kept by reference, so later changes to it by the caller change the
     * key. If the transformation is unavailable, mCipher stays null.
     */
    public SymmetricEncryption(char[] password) {
        this.mPassword = password;

        // This gets the cipher instance used for encryption and decryption.
        try {
            mCipher = Cipher.getInstance(CRYPTOGRAPHY_ALGO_MODEL_PADDING);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate a secret key based on the given password and salt.
     * @param salt The salt to generate the key.
     *
     * @return The key we will use to encrypt / decrypt our files.
     */
    private SecretKey getKey(byte[] salt) {
        // The key is derived from the password and the salt with PBKDF2.
        // We create the key spec we are interested to generate the algorithm secret key with it.
        try {
            // KEY_LENGTH is in bits, so 256 yields a 32-byte AES key. Decryption must use the same
            // salt and iteration count to get the same key back.
            PBEKeySpec keySpec = new PBEKeySpec(mPassword, salt, SymmetricEncryption.ITERATIONS, SymmetricEncryption.KEY_LENGTH);

            // This will get an instance of the desired algorithm.
            SecretKeyFactory key = SecretKeyFactory.getInstance(SymmetricEncryption.SECRET_KEY_ALGORITHM);

            // We use the getEncoded to get the encoded representation of the key.
            return new SecretKeySpec(key.generateSecret(keySpec).getEncoded(), CRYPTOGRAPHY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error searching for encryption algorithm.");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // Reached only when derivation failed; callers treat null as "no key".
        return null;
    }

    /**
     * Return the encryption key without salt.
     */
    private SecretKey getKey() {
        // The key bytes are the password bytes in the platform default charset, not
        // DEFAULT_CHARSET_ENCODING. AES only accepts 16, 24 or 32 bytes, so a 16-character ASCII
        // password gives AES-128, and other lengths make init throw InvalidKeyException.
        return new SecretKeySpec(new String(mPassword).getBytes(), CRYPTOGRAPHY_ALGORITHM);
    }

    /**
     * Output layout is the 16-byte IV followed by the ciphertext. For example, 20 input bytes are
     * padded to 32, giving 48 bytes; empty input still gives one padding block, so 32 bytes.
     * Returns null on any caught failure.
     */
    public byte[] encrypt(byte[] array) {
        byte[] encArray = null;

        try {
            // We generate an IV for our encryption, it will increase encryption complexity.
            SecureRandom random = new SecureRandom();

            // First, we get the key
            SecretKey key = getKey();

            if (key == null) {
                Log.e(TAG, "Could not get key to encrypt data.");
            } else {

                // Generate the IV vector with random data.
                byte[] iv = new byte[SymmetricEncryption.IV_LENGTH];
                // A fresh IV per call makes equal plaintexts encrypt differently. decrypt() reads
                // it back from the first 16 bytes, so the IV length here and there must match.
                random.nextBytes(iv);

                // Initializes the cipher to encrypt the next input.
                IvParameterSpec ivspec = new IvParameterSpec(iv);
                mCipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

                // We use the doFinal to expect this will be the end of the data array.
                byte[] enc2 = mCipher.doFinal(array);

                // Now that we finished digesting the data, return the encoded version of it.
                if (enc2 != null && enc2.length > 0) {
                    // We copy the data into a larger array, and add the iv on the first 16 bytes.
                    int encLength = enc2.length;
                    // For example, a 32-byte ciphertext becomes 48 bytes.
                    int encIvLength = encLength + SymmetricEncryption.IV_LENGTH;
                    encArray = new byte[encIvLength];
                    System.arraycopy(iv, 0, encArray, 0, SymmetricEncryption.IV_LENGTH);
                    System.arraycopy(enc2, 0, encArray, SymmetricEncryption.IV_LENGTH, encLength);

                } else {
                    Log.e(TAG, "Could not encrypt data.");
                }
            }

        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return encArray;
    }


    /**
     * Expects the layout written by encrypt(byte[]) and the same password. Returns null on bad
     * length, wrong block size or failed padding. A wrong key is usually, but not always, caught
     * by the padding check.
     */
    public byte[] decrypt(byte[] info) {
        byte[] decData = null;

        try {
            // First, we need to extract the IV from the data array.
            if (info != null && info.length > SymmetricEncryption.IV_LENGTH) {
                // Initialize the arrays for the iv and for the rest of the data, that is encrypted.
                byte[] iv = new byte[SymmetricEncryption.IV_LENGTH];
                // Input must be longer than the IV alone; exactly 16 bytes is rejected above. For
                // example, 48 bytes leave 32 bytes of ciphertext, which must be a multiple of 16.
                byte[] data = new byte[info.length - SymmetricEncryption.IV_LENGTH];

                // Copy the encData into the arrays.
                System.arraycopy(info, 0, iv, 0, SymmetricEncryption.IV_LENGTH);
                System.arraycopy(info, SymmetricEncryption.IV_LENGTH, data, 0, data.length);

                // Now that we have the IV we can decrypt the data.
                SecretKey key = getKey();

                // If we could not get the key, we can't decrypt it, so there is a problem.
                if (key == null) {
                    Log.e(TAG, "Could not get the privK to decrypt data.");
                } else {

                    // We initialize the cipher with the iv vector, so we could decrypt it.
                    IvParameterSpec ivspec = new IvParameterSpec(iv);

                    // Uses the same unsalted key derivation as encrypt(), so only data produced
                    // with that derivation decrypts.
                    mCipher.init(Cipher.DECRYPT_MODE, key, ivspec);
                    decData = mCipher.doFinal(data);
                }
            } else {
                Log.e(TAG, "Encrypted data length is invalid or null.");
            }
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return decData;
    }

    /**
     * readFile returns null for a missing file, and that null is passed straight to encrypt.
     */
    public byte[] encrypt(File file) {
        byte[] array = readFile(file);
        return encrypt(array);
    }

    /**
     * A missing file gives null here, which decrypt(byte[]) logs and turns into a null result.
     */
    public byte[] decrypt(File file) {
        byte[] array = readFile(file);
        return decrypt(array);
    }


    /**
     * The output file must already exist; it is not created here. If encryption fails, saveFile
     * receives null and leaves the output untouched.
     */
    public void encrypt(File inputFile, File outputFile) {
        if (inputFile != null && inputFile.exists()) {
            if (outputFile != null && outputFile.exists()) {
                byte[] encArray = encrypt(readFile(inputFile));
                saveFile(outputFile, encArray);
            } else {
                Log.e(TAG, "File to save encryption was not found.");
            }
        } else {
            Log.e(TAG, "File to be encrypted was not found.");
        }

    }

    public void decrypt(File inputFile, File outputFile) {
        if (inputFile != null && inputFile.exists()) {
            if (outputFile != null && outputFile.exists()) {
                byte[] decArray = decrypt(readFile(inputFile));
                saveFile(outputFile, decArray);
            } else {
                Log.e(TAG, "File to save decryption was not found.");
            }
        } else {
            Log.e(TAG, "File to be decripted was not found.");
        }
    }

    /**
     * This function opens a file and reads all of its bytes to an array.
     *
     * @param file The file we want to open to read its bytes.
     * @return The array with the information of the file.
     */
    public static byte[] readFile(File file) {
        byte[] data = null;

        RandomAccessFile rw = null;

        try {
            if (file != null && file.exists()) {

                rw = new RandomAccessFile(file, FILE_ACCESS_READ_ONLY);

                // An empty file yields a zero-length array, not null.
                data = new byte[(int) rw.length()];
                rw.readFully(data);

                // We need to close the file.
                rw.close();
            } else {
                Log.e(TAG, ">>>>[ FILE COULD NOT BE FOUND ]<<<<");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the failure path. On success the file was already closed, and a second close
            // on RandomAccessFile has no effect.
            if (rw != null) {
                try {
                    rw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * This function saves a given array into a file. Overrides the file data.
     *
     * @param file The file to write to.
     * @param array The bytes to write.
     */
    public void saveFile(File file, byte[] array) {

        // The file needs a parent path, because getParentFile() is dereferenced directly.
        if (file != null) {
            // Check if the folders to save exist, otherwise we create them.
            if (!file.getParentFile().exists()) {
                // A failed mkdirs is only logged. The open below then fails with
                // FileNotFoundException, which is caught.
                if (!file.getParentFile().mkdirs()) {
                    Log.e(TAG, ">>>>[ COULD NOT CREATE THE DIRECTORY ]<<<<");
                }
            }

            // A null array leaves the file as it was. An empty array truncates it to zero length.
            if (array == null) {
                Log.e(TAG, "Trying to save an empty array of bytes");
            } else {
                RandomAccessFile rw = null;

                try {
                    rw = new RandomAccessFile(file, FILE_ACCESS_READ_WRITE);
                    rw.write(array);
                    // Truncates leftover old content when the new data is shorter. For example, a
                    // 100-byte file rewritten with 48 bytes ends at 48 instead of keeping 52 old
                    // bytes.
                    rw.setLength(array.length);
                    rw.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (rw != null) {
                        try {
                            rw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "The file we are trying to write is null.");
        }

    }
}
