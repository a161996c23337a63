/*
 * Stores the last accepted terms-of-use and privacy-policy versions in the private
 * SharedPreferences file named TutorialPreferences, through the base helper's typed fields.
 */
package com.draroren.minutocarreira.authenticated.terms;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.LongPrefEditorField;
import com.draroren.content.base.preferences.LongPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class TermsPreferences extends SharedPreferencesHelper {

    public TermsPreferences(Context context) {
        super(context.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE));
    }

    public TutorialPreferencesEditor edit() {
        return new TutorialPreferencesEditor(getSharedPreferences());
    }

    /**
     * Defaults to 0 when nothing has been stored, so before any acceptance the saved version reads
     * as 0.
     */
    public LongPrefField lastTermsAcceptVersion() {
        return longField("lastTermsAcceptVersion", 0L);
    }

    public LongPrefField lastPrivacyPolicyAcceptVersion() {
        return longField("lastPrivacyPolicyAcceptVersion", 0L);
    }

    /**
     * Batch editor over the same file. Its keys must match the field keys above, or values written
     * here won't be read back by them.
     */
    public static final class TutorialPreferencesEditor extends EditorHelper<TermsPreferences.TutorialPreferencesEditor> {

        TutorialPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public LongPrefEditorField<TutorialPreferencesEditor> lastTermsAcceptVersion() {
            return longField("lastTermsAcceptVersion");
        }

        public LongPrefEditorField<TutorialPreferencesEditor> lastPrivacyPolicyAcceptVersion() {
            return longField("lastPrivacyPolicyAcceptVersion");
        }
    }
}
