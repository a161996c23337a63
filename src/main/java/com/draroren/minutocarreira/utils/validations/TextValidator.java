/*
 * Requires a text field to hold at least one non-whitespace character; otherwise it shows one
 * fixed message and focuses the field. validateIt stores the field that onError and onSuccess use.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class TextValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        editText = (EditText) getField();
        // Whitespace-only text fails, as well as empty text.
        return !(editText.getText().toString().isEmpty() || editText.getText().toString().trim().equals(""));
    }

    @Override
    public void onError() {
        editText.setError(editText.getContext().getString(R.string.type_text));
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
