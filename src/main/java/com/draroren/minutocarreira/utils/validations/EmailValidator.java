/*
 * Accepts an e-mail field when its whole text matches EMAIL_FORMAT. Otherwise it reports a
 * required or an invalid message, taking the library's configured message first when one is set.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class EmailValidator extends Validation implements Validate {

    private static String EMAIL_FORMAT = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

    private EditText editText;

    /**
     * A standalone null-safe check with the same pattern; validateIt does not call it.
     */
    public boolean validate(String email) {
        if (email == null || !email.matches(EMAIL_FORMAT))
            return false;
        return true;
    }

    @Override
    public boolean validateIt() {
        editText = (EditText)getField();
        // A missing field counts as invalid; matches needs the whole text to fit, so leading or
        // trailing spaces fail.
        return editText != null && editText.getText().toString().matches(EMAIL_FORMAT);
    }

    @Override
    public void onError() {
        String errorMessage = getErrorMessage();
        if(errorMessage == null || errorMessage.isEmpty()){
            errorMessage = editText.getText().toString().isEmpty() ?
                    editText.getContext().getString(R.string.login_email_error_required): editText.getContext().getString(R.string.login_email_error_invalid);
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
