/*
 * Offers two checks on a PIN field. The library-driven validateIt only requires non-blank text,
 * while the static validateIt compares a SHA-256 hash of the entered text with an expected hex
 * hash and sets an error message on mismatch.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PinCodeValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        // The field is fetched only once, so later calls keep the first field.
        if (editText == null) {
            editText = (EditText) getField();
        }
        return editText != null && !(editText.getText().toString().trim().equals(""));
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = editText.getText().toString().isEmpty() ?
                    editText.getContext().getString(R.string.login_mobileoperator_error_sms) :
                    editText.getContext().getString(R.string.login_mobileoperator_error_sms_invalid);
        }
        editText.setError(errorMessage);
        editText.requestFocus();
    }

    @Override
    public void onSuccess() {
        editText.setError(null);
    }

    @Override
    public Validate validate() {
        return this;
    }

    public static boolean validateIt(EditText editText, String hash, String errorMsg) {
        // The text is uppercased before hashing, so "abc" and "ABC" match the same hash; both hex
        // strings are uppercased for the comparison, and a null hash always fails.
        if (hash != null && bin2hex(editText.getText().toString().toUpperCase()).equals(hash.toUpperCase())) {
            return true;
        }
        editText.setError(errorMsg);
        return false;
    }

    private static String bin2hex(String s) {
        byte[] r = getHash(s);
        // BigInteger(1, r) reads the bytes as a positive number, and a width of two hex digits per
        // byte, 64 for SHA-256, keeps leading zero bytes as "00".
        return String.format("%0" + (r.length * 2) + "X", new BigInteger(1, r)).toUpperCase();
    }

    private static byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // getBytes uses the platform default charset.
        return digest.digest(password.getBytes());
    }
}
