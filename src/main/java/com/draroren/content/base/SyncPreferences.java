package com.draroren.content.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.LongPrefEditorField;
import com.draroren.content.base.preferences.LongPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

/**
 * Private "SyncPreferences" file holding the server timestamp of the last sync (0 means never
 * synced, which makes the next sync a full one) and the time of the user's first sync after login.
 */
public class SyncPreferences extends SharedPreferencesHelper {

    public SyncPreferences(Context context) {
        // The file name must stay the same. Under another name, the stored sync time would read as
        // 0 and force a full sync.
        super(context.getSharedPreferences("SyncPreferences", Context.MODE_PRIVATE));
    }

    public SyncPreferencesEditor edit() {
        return new SyncPreferencesEditor(getSharedPreferences());
    }

    public LongPrefField lastUpdate() {
        // The default 0 means never synced, which makes the next sync a full one.
        return longField("lastUpdate", 0L);
    }

    public LongPrefField loginDate() {
        // The default 0 means no first sync after login has been recorded.
        return longField("loginDate", 0L);
    }

    /**
     * Keys must match the readers above.
     */
    public static final class SyncPreferencesEditor extends EditorHelper<SyncPreferencesEditor> {

        SyncPreferencesEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Writes under the same "lastUpdate" key that lastUpdate() reads from.
         */
        public LongPrefEditorField<SyncPreferencesEditor> lastUpdate() {
            return longField("lastUpdate");
        }

        public LongPrefEditorField<SyncPreferencesEditor> loginDate() {
            return longField("loginDate");
        }
    }
}
