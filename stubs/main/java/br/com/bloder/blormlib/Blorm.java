// Stand-in for blorm (br.com.bloder.blormlib.Blorm), a form validation library: binds validation
// rules to fields and runs them when the submit view is clicked. Every rule is checked in the order
// given; a failing one gets onError, a passing one onSuccess; when all pass, the success action runs.
package br.com.bloder.blormlib;

import android.view.View;

import br.com.bloder.blormlib.validation.Validate;
import br.com.bloder.blormlib.validation.Validation;

import java.util.ArrayList;
import java.util.List;

public class Blorm {

    private final List<Validation> validations;
    private final Runnable onSuccess;

    private Blorm(List<Validation> validations, Runnable onSuccess) {
        this.validations = validations;
        this.onSuccess = onSuccess;
    }

    /** Runs all rules; true when every one passed (the success action has then run). */
    boolean submit() {
        boolean allValid = true;
        for (Validation validation : validations) {
            Validate validate = validation.validate();
            if (validate == null) {
                continue;
            }
            if (validate.validateIt()) {
                validate.onSuccess();
            } else {
                validate.onError();
                allValid = false;
            }
        }
        if (allValid && onSuccess != null) {
            onSuccess.run();
        }
        return allValid;
    }

    public static class Builder {

        private final List<Validation> validations = new ArrayList<>();
        private View currentField;
        private Runnable onSuccess;

        public Builder() {
        }

        /** The field the next is(...) rules apply to. */
        public Builder field(View field) {
            this.currentField = field;
            return this;
        }

        /** Another field; same as field. */
        public Builder andField(View field) {
            return field(field);
        }

        /** Rules for the current field. */
        public Builder is(Validation... rules) {
            for (Validation rule : rules) {
                if (rule != null) {
                    rule.setField(currentField);
                    validations.add(rule);
                }
            }
            return this;
        }

        /** Runs when every rule passes on submit. */
        public Builder onSuccess(Runnable onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        /** Validates on each click of submitView (replacing its click listener). */
        public Blorm onSubmit(View submitView) {
            Blorm blorm = new Blorm(new ArrayList<>(validations), onSuccess);
            submitView.setOnClickListener(view -> blorm.submit());
            return blorm;
        }
    }
}
