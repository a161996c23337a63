/*
 * Checks a numeric password: it must be non-blank, at least
 * ValidationPolicy.getPasswordMinLength() characters long, and digits only. The field can be
 * handed to the constructor or taken from getField on the first validateIt; either way it must be
 * set before onError or onSuccess run.
 */
package com.draroren.minutocarreira.utils.validations;

import android.text.TextUtils;
import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.ValidationPolicy;

public class PasswordNumberValidator extends Validation  implements Validate {

    private EditText editText;

    public PasswordNumberValidator() { }

    public PasswordNumberValidator(EditText editText){ this.editText = editText; }

    @Override
    public boolean validateIt() {

        // A field given to the constructor is kept; getField is used only when none was given.
        if(editText == null){
            editText = (EditText)getField();
        }

        // A length of at most min-1 is the same as shorter than min; if the minimum were 6,
        // "12345" would fail on length and "12345a" on its letter.
        return !(
                    editText.getText().toString().isEmpty() ||
                    editText.getText().toString().trim().equals("") ||
                    (editText.getText().toString().length() <= ValidationPolicy.getPasswordMinLength()-1) ||
                    (!TextUtils.isDigitsOnly(editText.getText()))
                );
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if(errorMessage == null || errorMessage.isEmpty()) {
            // Messages follow the checks in order, so a short value with letters is reported as
            // too short first.
            if (editText.getText().toString().isEmpty())
                errorMessage = editText.getContext().getString(R.string.type_password);
            else if (editText.getText().toString().length() <= ValidationPolicy.getPasswordMinLength()-1)
                errorMessage = editText.getContext().getString(R.string.type_password_min, ValidationPolicy.getPasswordMinLength());
            else if (!TextUtils.isDigitsOnly(editText.getText()))
                errorMessage = editText.getContext().getString(R.string.type_password_only_numbers);
            else
                errorMessage = editText.getContext().getString(R.string.type_password_invalid);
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
