/*
 * Checks a CPF by recomputing its two check digits from the first nine and comparing them with the
 * entered ones, wrapped in the validation library's contract. The input must already be bare
 * digits: validateIt passes the field text unchanged and stores the field for onError and
 * onSuccess.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

import java.util.Arrays;

public class CpfValidator extends Validation implements Validate {

    private EditText editText;

    /**
     * Sequences rejected outright, whatever their check digits.
     */
    private static String[] BLACKLIST = {
        "00000000000" , "11111111111", "22222222222", "33333333333", "44444444444",
        "55555555555" , "66666666666", "77777777777", "88888888888", "99999999999",
        "12345678909"
    };

    public static Boolean isValid(String val) {
        // Needs exactly 11 characters and strips nothing, so a formatted value such as
        // "123.456.789-09" fails here.
        if (val != null && val.length() == 11 && !Arrays.asList(BLACKLIST).contains(val)) {
            String initialCpf = val.substring(0, 9);
            String cpfFirstDigit = initialCpf + generateVerifierDigit(initialCpf);
            String cpfSecondDigit = cpfFirstDigit + generateVerifierDigit(cpfFirstDigit);
            // Both strings share the first nine characters, so comparing the last three comes down
            // to comparing the two check digits.
            return cpfSecondDigit.substring(cpfSecondDigit.length() - 3).equals(val.substring(cpfSecondDigit.length() - 3));
        }
        return false;
    }

    private static String generateVerifierDigit(String cpfChunk) {
        // Weights run from length+1 down to 2: nine digits use 10..2, and ten digits use 11..2.
        int chunkSize = cpfChunk.length() + 1;
        int chunkSum = 0;

        for (int i = 0; i < cpfChunk.length(); i++) {
            chunkSum += Character.getNumericValue(cpfChunk.charAt(i)) * (chunkSize - i);
        }

        // A remainder of 0 or 1 gives digit 0; otherwise the digit is 11 minus the remainder, so a
        // remainder of 5 gives 6.
        int verifierDigit = chunkSum % 11;
        return String.valueOf(verifierDigit < 2 ? 0 : 11 - verifierDigit);
    }

    @Override
    public boolean validateIt() {
        editText = (EditText)getField();
        return isValid(editText.getText().toString());
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if(errorMessage == null || errorMessage.isEmpty()){
            if(editText.getText().toString().isEmpty()){
                errorMessage = editText.getContext().getString(R.string.validator_cpf_required);
            } else {
                errorMessage = editText.getContext().getString(R.string.validator_cpf_invalid);
            }
        }
        editText.setError(errorMessage);
    }

    @Override
    public void onSuccess() {
        editText.setError(null);
    }

    @Override
    public Validate validate() {
        return this;
    }
}
