/*
 * Gives typed access to two boolean flags kept in a private SharedPreferences file named
 * "InitialSyncPreferences". Reads go through this class's field accessors, and each returns false
 * when its key has never been written. Writes go through the editor returned by edit(). The reader
 * and the editor repeat the same key strings, so a key renamed in one must be renamed in the
 * other, or the written value is never read back.
 */
package com.draroren.minutocarreira.initializer.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class InitialSyncPreferences extends SharedPreferencesHelper {

    public InitialSyncPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every instance opens the same
        // named file, so all of them see the same flags.
        super(context.getSharedPreferences("InitialSyncPreferences", Context.MODE_PRIVATE));
    }

    public InitialSyncPreferencesEditor edit() {
        return new InitialSyncPreferencesEditor(getSharedPreferences());
    }

    public BooleanPrefField hasEnteredMainActivity() {
        // The false default covers a first run, when the key is absent.
        return booleanField("hasEnteredMainActivity", false);
    }

    public BooleanPrefField hasMigrateToFavoritesVersion() {
        return booleanField("hasMigrateToFavoritesVersion", false);
    }

    public final static class InitialSyncPreferencesEditor extends EditorHelper<InitialSyncPreferencesEditor> {

        /**
         * The constructor is package-private, so outside this package an editor can only come from
         * edit().
         */
        InitialSyncPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<InitialSyncPreferencesEditor> hasEnteredMainActivity() {
            return booleanField("hasEnteredMainActivity");
        }

        public BooleanPrefEditorField<InitialSyncPreferencesEditor> hasMigrateToFavoritesVersion() {
            return booleanField("hasMigrateToFavoritesVersion");
        }

    }
}
