/*
 * Accepts a phone field whose text, after PhoneMask.unmask, holds exactly 11 digits, the number of
 * '#' slots in the phone mask.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.mask.PhoneMask;

public class PhoneValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        editText = (EditText) getField();
        // Masked input such as "(11) 98765-4321" unmasks to 11 digits and passes; a missing field
        // fails.
        return editText != null && PhoneMask.unmask(editText.getText().toString().trim()).length() == 11;
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if (errorMessage == null || errorMessage.isEmpty()) {
            // Text holding only mask punctuation, such as "(", unmasks to empty and gets the
            // required message.
            errorMessage = PhoneMask.unmask(editText.getText().toString()).isEmpty() ?
                    editText.getContext().getString(R.string.type_phone) :
                    editText.getContext().getString(R.string.type_phone_invalid);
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
