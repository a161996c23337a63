/*
 * Accepts a name field that holds any non-whitespace character, and otherwise marks it with an
 * error and moves focus to it.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class NameValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        editText = (EditText) getField();
        // Fails on empty text and on text that is only whitespace.
        return !(editText.getText().toString().isEmpty() || editText.getText().toString().trim().equals(""));
    }

    @Override
    public void onError() {
        String errorMessage = editText.getContext().getString(R.string.type_name);

        // Non-empty text that reaches onError is whitespace only, so it gets the invalid message
        // rather than the prompt.
        if (editText.getText().toString().isEmpty()){
            editText.setError(errorMessage);
        } else {
            editText.setError(editText.getContext().getString(R.string.type_name_invalid));
        }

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
