/*
 * Validates a CNPJ entered in an EditText by recomputing its two check digits and comparing them,
 * and plugs that check into the validation library's Validation/Validate contract. validateIt
 * stores the field, and onError or onSuccess then write its error state, so validateIt has to run
 * before either.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class CnpjValidator extends Validation implements Validate {

    private EditText editText;

    /**
     * Returns false for empty input, for anything that is not 14 characters once '.', '/', '-' and
     * spaces are removed, and, through the catch, for null or any other thrown exception.
     */
    public static Boolean isValid(String val) {
        boolean ret = false;
        try {
            if (!val.isEmpty()) {
                val = val.replace('.', ' ');
                val = val.replace('/', ' ');
                val = val.replace('-', ' ');
                String numbers = val.replaceAll(" ", "");
                // Taken before the length check, so input with fewer than 12 characters throws
                // here and the catch returns false.
                String nDigResult = numbers.substring(0, 12);
                if (numbers.length() != 14) {
                    return ret;
                } else {
                    int sm = 0;
                    char[] charNumeros = numbers.toCharArray();
                    int peso2;

                    // first verifier digit: weights 5..2 then 9..2
                    for (peso2 = 0; peso2 < 4; ++peso2) {
                        // Subtracting 48 ('0') gives the digit value; a non-digit character adds
                        // nothing to the sum.
                        if (charNumeros[peso2] - 48 >= 0 && charNumeros[peso2] - 48 <= 9) {
                            sm += (charNumeros[peso2] - 48) * (6 - (peso2 + 1));
                        }
                    }

                    for (peso2 = 0; peso2 < 8; ++peso2) {
                        if (charNumeros[peso2 + 4] - 48 >= 0 && charNumeros[peso2 + 4] - 48 <= 9) {
                            sm += (charNumeros[peso2 + 4] - 48) * (10 - (peso2 + 1));
                        }
                    }

                    // Remainders 0 and 1 give r of 11 and 10, which map to digit 0: a sum of 100
                    // leaves 1, so the digit is 0; a sum of 102 leaves 3, so r is 8.
                    int r = 11 - sm % 11;
                    String nDigVerific = nDigResult + (r != 10 && r != 11 ? Integer.toString(r) : "0");
                    // The second digit sums the first 13 entered characters, including the entered
                    // first check digit rather than the one just computed; a wrong 13th digit
                    // still fails the final comparison.
                    sm = 0;

                    // second verifier digit: weights 6..2 then 9..2
                    for (peso2 = 0; peso2 < 5; ++peso2) {
                        if (charNumeros[peso2] - 48 >= 0 && charNumeros[peso2] - 48 <= 9) {
                            sm += (charNumeros[peso2] - 48) * (7 - (peso2 + 1));
                        }
                    }

                    for (peso2 = 0; peso2 < 8; ++peso2) {
                        if (charNumeros[peso2 + 5] - 48 >= 0 && charNumeros[peso2 + 5] - 48 <= 9) {
                            sm += (charNumeros[peso2 + 5] - 48) * (10 - (peso2 + 1));
                        }
                    }

                    r = 11 - sm % 11;
                    nDigVerific = nDigVerific + (r != 10 && r != 11 ? Integer.toString(r) : "0");
                    return numbers.equals(nDigVerific);
                }
            }
        } catch (Exception e) {
            return ret;
        }

        return ret;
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
                errorMessage = editText.getContext().getString(R.string.validator_cnpj_required);
            } else {
                errorMessage = editText.getContext().getString(R.string.validator_cnpj_invalid);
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
