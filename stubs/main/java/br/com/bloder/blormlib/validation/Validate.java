// Stand-in for blorm's Validate (br.com.bloder.blormlib.validation): the check of one field and
// what to do when it fails or passes.
package br.com.bloder.blormlib.validation;

public interface Validate {

    /** Whether the field's value is valid. Called before onError or onSuccess. */
    boolean validateIt();

    /** The field failed: show the error (usually on the field itself). */
    void onError();

    /** The field passed: clear any error shown. */
    void onSuccess();
}
