// Stand-in for blorm's Validation (br.com.bloder.blormlib.validation): a validation rule that the
// form builder binds to one field. Subclasses read the field with getField() and an optional custom
// message with getErrorMessage(), and hand their Validate from validate().
package br.com.bloder.blormlib.validation;

import android.view.View;

public abstract class Validation {

    private View field;
    private String errorMessage;

    /** The check to run on the bound field. */
    public abstract Validate validate();

    /** The field this rule is bound to (set by the form builder). */
    public View getField() {
        return field;
    }

    public void setField(View field) {
        this.field = field;
    }

    /** A custom error message, or null for the rule's own message. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
