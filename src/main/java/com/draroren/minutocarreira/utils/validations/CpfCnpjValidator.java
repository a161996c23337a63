/*
 * Validates a field that may hold either a CPF or a CNPJ. The text goes through
 * CpfCnpjMask.unmask, and its length picks which of the two validators' isValid rules applies. As
 * with the other validators, validateIt stores the field that onError and onSuccess use later.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.mask.CpfCnpjMask;

public class CpfCnpjValidator extends Validation implements Validate {

    private EditText editText;

    public static Boolean isValid(String val){
        // Up to 11 characters uses the CPF rule, which needs exactly 11, so shorter input fails;
        // anything longer is judged as a CNPJ.
        if(val.length() <= 11)
            return CpfValidator.isValid(val);
        else
            return CnpjValidator.isValid(val);
    }

    @Override
    public boolean validateIt() {
        editText = (EditText)getField();
        return isValid(CpfCnpjMask.unmask(editText.getText().toString()));
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if(errorMessage == null || errorMessage.isEmpty()){
            if(editText.getText().toString().isEmpty()){
                errorMessage = editText.getContext().getString(R.string.validator_cpfcnpfj_required);
            } else {
                errorMessage = editText.getContext().getString(R.string.validator_cpfcnpj_invalid);
            }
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
}
