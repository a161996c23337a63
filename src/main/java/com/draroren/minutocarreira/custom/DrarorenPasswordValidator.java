/*
 * Checks that a password field is not blank and has at least ValidationPolicy's minimum length,
 * and puts a matching error on the field when it fails. The field comes from the constructor. If
 * none was given, it comes from the form library's bound field on the first validateIt call, and
 * onError and onSuccess then use it. onError also hides an enclosing TextInputLayout's end icon
 * until the text next changes.
 */
package com.draroren.minutocarreira.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import com.google.android.material.textfield.TextInputLayout;
import com.draroren.minutocarreira.R;

public class DrarorenPasswordValidator extends Validation implements br.com.bloder.blormlib.validation.Validate {

    private EditText editText;
    /**
     * Set once the re-show watcher is attached, so repeated failures on one validator register a
     * single listener on the field.
     */
    private boolean isTextChangedAdded;

    public DrarorenPasswordValidator() {
    }

    public DrarorenPasswordValidator(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean validateIt() {

        if (editText == null)
            this.editText = ((EditText) getField());

        // The length test accepts the minimum itself: with a minimum of 8, seven characters give 7
        // > 7, false, and eight characters pass.
        return !editText.getText().toString().isEmpty()
                && !editText.getText().toString().trim().equals("")
                && editText.getText().toString().length() > ValidationPolicy.getPasswordMinLength()-1;
    }

    @Override
    public void onError() {

        String error = getErrorMessage();

        // The grandparent is checked because TextInputLayout wraps its EditText in an inner
        // container.
        if(editText.getParent().getParent() instanceof TextInputLayout) {
            TextInputLayout editTextLayout = (TextInputLayout) editText.getParent().getParent();
            if(!isTextChangedAdded) {
                isTextChangedAdded = true;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        editTextLayout.setEndIconVisible(true);
                    }
                });
            }
            editTextLayout.setEndIconVisible(false);
        }

        // A message given through setErrorMessage wins. Otherwise a non-empty failing text is
        // either too short or, like ten spaces, long enough but blank, which gets the invalid
        // message.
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
