/*
 * Checks that the bound EditText holds non-blank text after trimming. On failure it shows the
 * configured error message, or the login_voucher_error string when none is set, and focuses the
 * field. On success it clears the error.
 */
package com.draroren.minutocarreira.utils.validations;

import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.draroren.minutocarreira.R;

public class VoucherValidator extends Validation implements Validate {

    private EditText editText;

    @Override
    public boolean validateIt() {
        // The field is fetched lazily on the first check, so onError and onSuccess rely on
        // validateIt having run before them.
        if (editText == null) editText = (EditText) getField();
        return !(editText == null || editText.getText().toString().trim().equals(""));
    }

    @Override
    public void onError() {
        String msgError = getErrorMessage();

        if(msgError == null || msgError.isEmpty())
            msgError = editText.getContext().getString(R.string.login_voucher_error);

        editText.setError(msgError);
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
