/*
 * Stores a playback speed per player id in a private shared-preferences file named
 * "AudioPreferences". Values are read through playBackSpeed and written through the editor that
 * edit() returns, and both sides build the same key.
 */
package com.draroren.contentaudio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.FloatPrefEditorField;
import com.draroren.content.base.preferences.FloatPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;

public class AudioPreferences extends SharedPreferencesHelper {

    public AudioPreferences(Context context) {
        super(context.getSharedPreferences("AudioPreferences", Context.MODE_PRIVATE));
    }

    public AudioPreferencesEditor edit() {
        return new AudioPreferencesEditor(getSharedPreferences());
    }

    /**
     * The key is "playBackSpeed" followed by the id, so id 7 gives "playBackSpeed7"; an unset key
     * reads as 1f.
     */
    public FloatPrefField playBackSpeed(int playrId) {
        return floatField("playBackSpeed" + playrId, 1f);
    }

    public static final class AudioPreferencesEditor extends EditorHelper<AudioPreferencesEditor> {


        AudioPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Must build exactly the same key as the reader above, or a written speed would never be
         * read back.
         */
        public FloatPrefEditorField<AudioPreferencesEditor> playBackSpeed(int playrId) {
            return floatField("playBackSpeed" + playrId);
        }
    }
}
