/*
 * Stores per-content float settings in a private SharedPreferences file named after this class,
 * with a reader side and an editor side that must build the same key for a setting to round-trip.
 */
package br.com.draroren.contentpdf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.FloatPrefEditorField;
import com.draroren.content.base.preferences.FloatPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class PDFPreferences extends SharedPreferencesHelper {

    public PDFPreferences(Context context) {
        super(context.getSharedPreferences(PDFPreferences.class.getSimpleName(), Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the same preferences file.
     */
    @NonNull
    public PDFPreferencesEditor edit() {
        return new PDFPreferences.PDFPreferencesEditor(getSharedPreferences());
    }

    public static final class PDFPreferencesEditor extends EditorHelper<PDFPreferencesEditor> {

        PDFPreferencesEditor(SharedPreferences pref) {
            super(pref);
        }

        @NonNull
        public FloatPrefEditorField<PDFPreferencesEditor> playBackSpeed(int contentId) {
            return floatField("playBackSpeed" + contentId);
        }
    }

    /**
     * The key is the prefix plus the id, so content 42 uses playBackSpeed42; a key never written
     * reads as 1.0f.
     */
    public FloatPrefField playBackSpeed(int contentId) {
        return floatField("playBackSpeed" + contentId, 1.0f);
    }

}
