/*
 * Wraps a private SharedPreferences file named EpubPreferences with typed accessors for two update
 * flags and a per-chapter playback speed. Reads go through the fields returned by the outer class,
 * which carry the defaults. Writes go through the editor from edit(), whose key strings must match
 * the reader keys exactly, or saved values will not be found.
 */
package com.draroren.epublib;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.FloatPrefEditorField;
import com.draroren.content.base.preferences.FloatPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class EpubPreferences extends SharedPreferencesHelper {
    public EpubPreferences(Context context) {
        super(context.getSharedPreferences("EpubPreferences", Context.MODE_PRIVATE));
    }

    public BooleanPrefField hasNotchUpdate() {
        return super.booleanField("hasNotchUpdate", false);
    }

    public BooleanPrefField hasRatioFixUpdate() {
        return super.booleanField("hasRatioFixUpdate", false);
    }

    /**
     * Each chapter has its own key; for example, chapter 3 uses playBackSpeed3. A chapter with no
     * saved value reads as 1.0f.
     */
    public FloatPrefField playBackSpeed(int chapterPosition) {
        return super.floatField("playBackSpeed" + chapterPosition, 1.0f);
    }

    /**
     * Each call builds a new editor over the same underlying preferences.
     */
    public SyncPreferencesEditor edit() {
        return new SyncPreferencesEditor(super.getSharedPreferences());
    }

    /**
     * Writer side. Its keys mirror the reader methods above but carry no defaults.
     */
    public static final class SyncPreferencesEditor extends EditorHelper<SyncPreferencesEditor> {
        SyncPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<SyncPreferencesEditor> hasNotchUpdate() {
            return super.booleanField("hasNotchUpdate");
        }

        public BooleanPrefEditorField<SyncPreferencesEditor> hasRatioFixUpdate() {
            return super.booleanField("hasRatioFixUpdate");
        }

        public FloatPrefEditorField<SyncPreferencesEditor> playBackSpeed(int chapterPosition) {
            return super.floatField("playBackSpeed" + chapterPosition);
        }
    }
}
