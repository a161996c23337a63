/*
 * Wraps a private SharedPreferences file named "EpubTutorialPreferences" that holds one boolean,
 * "hasShow". EpubTutorialFragment sets it to true when the tutorial ends, and edit gives a chained
 * editor over the same file.
 */
package com.draroren.minutocarreira.authenticated.epubtutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class EpubTutorialPreferences extends SharedPreferencesHelper {

    public EpubTutorialPreferences(Context context) {
        super(context.getSharedPreferences("EpubTutorialPreferences", Context.MODE_PRIVATE));
    }

    public EpubTutorialPreferencesEditor edit() {
        return new EpubTutorialPreferencesEditor(getSharedPreferences());
    }


    /**
     * Reads false until something stores a value under "hasShow".
     */
    public BooleanPrefField hasShow() {
        return booleanField("hasShow", false);
    }

    public static final class EpubTutorialPreferencesEditor extends EditorHelper<EpubTutorialPreferencesEditor> {

        EpubTutorialPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Edits the same "hasShow" key that hasShow() reads.
         */
        public BooleanPrefEditorField<EpubTutorialPreferencesEditor> changed() {
            return booleanField("hasShow");
        }
    }

}
