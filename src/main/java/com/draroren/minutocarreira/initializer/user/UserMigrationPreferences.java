/*
 * Wraps the private SharedPreferences file "UserPreferences" and exposes only its "token" string.
 * token() reads it, and the editor returned by edit() writes it. Both sides use the same "token"
 * key, so a value written through the editor is what token() reads back, and a missing token reads
 * as the empty string.
 */
package com.draroren.minutocarreira.initializer.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;
import com.draroren.content.base.preferences.StringPrefEditorField;
import com.draroren.content.base.preferences.StringPrefField;

/**
 * Preferences holding the user token stored under "UserPreferences", used for migration.
 */
public final class UserMigrationPreferences extends SharedPreferencesHelper {

    /**
     * Public constructor.
     *
     * @param context Context being used.
     */
    public UserMigrationPreferences(Context context) {
        // Opened by name with MODE_PRIVATE, so any other code in the app that opens
        // "UserPreferences" reads and writes the same store.
        super(context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE));
    }

    public UserPreferencesEditor edit() {
        return new UserPreferencesEditor(getSharedPreferences());
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    /**
     * UserPreferencesEditor definition.
     */
    public static final class UserPreferencesEditor extends EditorHelper<UserPreferencesEditor> {

        /**
         * Package-private, so code outside this package can get an editor only through edit().
         */
        UserPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPreferencesEditor> token() {
            return stringField("token");
        }
    }
}
