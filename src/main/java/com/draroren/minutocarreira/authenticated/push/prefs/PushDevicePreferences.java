/*
 * Stores the push token and a changed flag in a private SharedPreferences file named
 * PushDevicePreferences. Reads go through the typed fields on this class, and writes go through
 * the nested editor returned by edit(), whose fields use the same key strings.
 */
package com.draroren.minutocarreira.authenticated.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.SharedPreferencesHelper;
import com.draroren.content.base.preferences.StringPrefEditorField;
import com.draroren.content.base.preferences.StringPrefField;

public class PushDevicePreferences extends SharedPreferencesHelper {

	public PushDevicePreferences(final Context context) {
		// MODE_PRIVATE keeps the file private to this app, and every instance built from any
		// Context opens the same named file.
		super(context.getSharedPreferences("PushDevicePreferences", Context.MODE_PRIVATE));
	}
	
	public PushDevicePreferencesEditor edit() {
		return new PushDevicePreferencesEditor(getSharedPreferences());
	}
	
	public StringPrefField tokenId() {
		return this.stringField("tokenId", "");
	}
	
	public BooleanPrefField changed() {
		return this.booleanField("changed", false);
	}

	public static final class PushDevicePreferencesEditor extends EditorHelper<PushDevicePreferencesEditor> {

		PushDevicePreferencesEditor(final SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}
		
		/**
		 * Key strings here must match the reader methods above, or writes land under a different
		 * key.
		 */
		public StringPrefEditorField<PushDevicePreferencesEditor> tokenId() {
			return this.stringField("tokenId");
		}
		
		public BooleanPrefEditorField<PushDevicePreferencesEditor> changed() {
			return this.booleanField("changed");
		}
		
	}
}
