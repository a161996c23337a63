/*
 * Validates an optional password on the profile edit form: an empty field passes, while any entry
 * must be non-blank and at least the minimum length. The error messages match the password
 * validator, but there is no end-icon handling or focus request.
 */
package com.draroren.minutocarreira.custom;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class DrarorenProfileEditValidator extends Validation implements br.com.bloder.blormlib.validation.Validate {

    private EditText editText;

    public DrarorenProfileEditValidator() {
    }

    public DrarorenProfileEditValidator(EditText editText) {
        this.editText = editText;
    }

    /**
     * && binds tighter than ||, so "" passes, "abc" fails on length, and eight spaces fail as
     * blank.
     */
    @Override
    public boolean validateIt() {

        // Without a constructor argument, the field is taken from the form library's bound field
        // on first use and kept afterwards.
        if (editText == null)
            this.editText = ((EditText) getField());

        // Passes when the field is empty, or has a non-whitespace character and meets the
        // minimum length.
        return editText.getText().toString().isEmpty() || !editText.getText().toString().trim().equals("")
                && editText.getText().toString().length() > ValidationPolicy.getPasswordMinLength()-1;

    }

    @Override
    public void onError() {

        String error = getErrorMessage();

        if (error != null && !error.isEmpty()) {
            editText.setError(error);
        } else if (!editText.getText().toString().isEmpty()) {
            if(editText.getText().toString().length() < ValidationPolicy.getPasswordMinLength()) {
                editText.setError(editText.getContext().getString(R.string.type_password_min, ValidationPolicy.getPasswordMinLength()));
            } else {
                editText.setError(editText.getContext().getString(R.string.type_password_invalid));
            }
        } else {
            editText.setError(editText.getContext().getString(R.string.type_password));
        }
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
