/*
 * Requires at least two name words in an EditText and, on failure, picks one of three messages
 * based on the shape of the text.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class FullNameValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        editText = (EditText) getField();
        // Each word is 2 to 40 characters from the ranges A-z and À-ú, or an apostrophe; "Ana
        // Souza" passes, while "Ana" fails, and so does any text containing a one-letter word.
        return (editText.getText().toString().matches("^((\\b[A-zÀ-ú']{2,40}\\b)\\s*){2,}"));
    }

    @Override
    public void onError() {
        String errorMessage = editText.getContext().getString(R.string.type_full_name);

        // Empty text gets the plain prompt, text without a space gets the last-name prompt, and
        // anything else gets the invalid message; getErrorMessage is not consulted.
        if (editText.getText().toString().isEmpty()){
            editText.setError(errorMessage);
        } else if(!editText.getText().toString().contains(" ")) {
            editText.setError(editText.getContext().getString(R.string.type_full_name_last_name));
        } else {
            editText.setError(editText.getContext().getString(R.string.type_full_name_invalid));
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
