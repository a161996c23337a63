/*
 * Wraps a private SharedPreferences file named TutorialPreferences that holds one boolean,
 * hasShow, recording whether the tutorial has been completed. Reads and writes go through the
 * field helpers of the shared base class.
 */
package com.draroren.minutocarreira.initializer.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class TutorialPreferences extends SharedPreferencesHelper {

    public TutorialPreferences(Context context) {
        super(context.getSharedPreferences("TutorialPreferences",
                Context.MODE_PRIVATE));
    }

    public TutorialPreferencesEditor edit() {
        return new TutorialPreferencesEditor(getSharedPreferences());
    }

    public BooleanPrefField hasShow() {
        // Defaults to false, so a fresh install reports the tutorial as not yet shown.
        return booleanField("hasShow", false);
    }

    public static final class TutorialPreferencesEditor extends EditorHelper<TutorialPreferencesEditor> {
        TutorialPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<TutorialPreferencesEditor> changed() {
            // Edits the same hasShow key through the chained editor.
            return booleanField("hasShow");
        }
    }

}
