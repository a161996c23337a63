/*
 * Keeps three boolean app flags in the private SharedPreferences file "AppPreferences". The outer
 * class reads them, each defaulting to false, and the nested editor writes them. Reader and editor
 * name each flag by the same key string, so renaming one side alone splits the value across two
 * keys.
 */
package com.draroren.minutocarreira;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(final Context context) {
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the same SharedPreferences, and flags are written
     * through its chained field methods.
     */
    public AppPreferencesEditor edit() {
        return new AppPreferencesEditor(getSharedPreferences());
    }

    public BooleanPrefField sentAppOpen(){return booleanField("sentAppOpen", false);}

    public BooleanPrefField disableAutoLoginUser(){return booleanField("disableAutoLoginUser", false);}

    public BooleanPrefField isTrialEnabled(){return booleanField("isTrialEnabled", false);}

    public static final class AppPreferencesEditor extends EditorHelper<AppPreferencesEditor> {

        AppPreferencesEditor(final SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<AppPreferencesEditor> sentAppOpen(){return booleanField("sentAppOpen");}

        public BooleanPrefEditorField<AppPreferencesEditor> disableAutoLoginUser(){return booleanField("disableAutoLoginUser");}

        public BooleanPrefEditorField<AppPreferencesEditor> isTrialEnabled(){return booleanField("isTrialEnabled");}
    }
}
