/*
 * Typed access to a private SharedPreferences file named "RatePreferences" with two boolean keys,
 * hasShow and isNegativeOption. Both read as false until written. The reader methods return fields
 * for get, and edit() returns an editor over the same SharedPreferences whose fields put values
 * under the same key names.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class RatePreferences extends SharedPreferencesHelper {
    public RatePreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        super(context.getSharedPreferences("RatePreferences", 0));
    }

    public RatePreferencesEditor edit() {
        return new RatePreferencesEditor(getSharedPreferences());
    }

    public BooleanPrefField hasShow() {
        // Reads false when the key has never been written.
        return booleanField("hasShow", false);
    }

    public BooleanPrefField isNegativeOption() {
        return booleanField("isNegativeOption", false);
    }

    /**
     * The editor's key strings must match the reader's keys exactly. Otherwise a written value
     * would never be read back.
     */
    public static final class RatePreferencesEditor extends EditorHelper<RatePreferencesEditor> {
        RatePreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<RatePreferencesEditor> hasShow() {
            return booleanField("hasShow");
        }

        public BooleanPrefEditorField<RatePreferencesEditor> isNegativeOption() {
            return booleanField("isNegativeOption");
        }
    }
}
