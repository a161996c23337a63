/*
 * Stores two one-time migration flags, updatedToEncryptedVersion and
 * updatedToPrivatePdfFolderVersion, in the private SharedPreferences file
 * VersionMigrationPreferences, and both read as false until written. Reads go through the field
 * methods, and writes go through edit(), whose editor wraps the same SharedPreferences.
 */
package com.draroren.content.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class VersionMigrationPreferences extends SharedPreferencesHelper {

    public VersionMigrationPreferences(Context context){
        super(context.getSharedPreferences("VersionMigrationPreferences", Context.MODE_PRIVATE));
    }

    public BooleanPrefField updatedToEncryptedVersion() {
        return booleanField("updatedToEncryptedVersion", false);
    }

    public BooleanPrefField updatedToPrivatePdfFolderVersion() {
        return booleanField("updatedToPrivatePdfFolderVersion", false);
    }

    public VersionMigrationPreferencesEditor edit() {
        return new VersionMigrationPreferencesEditor(getSharedPreferences());
    }

    /**
     * The key strings here must match the reader methods above; otherwise a flag written through
     * the editor would never be read back.
     */
    public static final class VersionMigrationPreferencesEditor extends EditorHelper<VersionMigrationPreferencesEditor> {

        VersionMigrationPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<VersionMigrationPreferencesEditor> updatedToEncryptedVersion() {
            return booleanField("updatedToEncryptedVersion");
        }

        public BooleanPrefEditorField<VersionMigrationPreferencesEditor> updatedToPrivatePdfFolderVersion() {
            return booleanField("updatedToPrivatePdfFolderVersion");
        }
    }

}
