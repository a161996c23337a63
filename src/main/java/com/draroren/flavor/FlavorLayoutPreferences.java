/*
 * Gives typed access to the private SharedPreferences file named "FlavorLayoutPreferences". The
 * file holds flavor branding, links, the logout day count, the theme flag and the accepted terms
 * and policy state. Read methods return fields bound to a key and a default, and edit() returns an
 * editor whose methods return fields for the same keys. The key strings on the read side and the
 * editor side must match exactly, or values written under one key are read from another and come
 * back as defaults.
 */
package com.draroren.flavor;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.IntPrefEditorField;
import com.draroren.content.base.preferences.IntPrefField;
import com.draroren.content.base.preferences.LongPrefEditorField;
import com.draroren.content.base.preferences.LongPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;
import com.draroren.content.base.preferences.StringPrefEditorField;
import com.draroren.content.base.preferences.StringPrefField;

/**
 * {@link SharedPreferences} accessor for the {@code FlavorLayoutPreferences} file
 */
public class FlavorLayoutPreferences extends SharedPreferencesHelper {
	public FlavorLayoutPreferences(Context context) {
        // The file name selects which file Context opens, and MODE_PRIVATE limits access to this
        // app.
        super(context.getSharedPreferences("FlavorLayoutPreferences",Context.MODE_PRIVATE));
    }

	//region Editor
    public FlavorLayoutPreferencesEditor edit() {
		// Each call makes a new editor over the same SharedPreferences object.
		return new FlavorLayoutPreferencesEditor(getSharedPreferences());
	}

	/**
	 * It passes its own type to EditorHelper, so the fields it hands out are typed to this editor.
	 */
	public static final class FlavorLayoutPreferencesEditor extends EditorHelper<FlavorLayoutPreferencesEditor> {
		/**
		 * Package-private, so code outside this package gets an editor only through edit().
		 */
		FlavorLayoutPreferencesEditor(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> name() {
			return stringField("name");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> primaryColor() {
			return stringField("primaryColor");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> secondaryColor() {
			return stringField("secondaryColor");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> tertiaryColor() {
			return stringField("tertiaryColor");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> assetsFile() {
			return stringField("assetsFile");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> termsOfUse() {
			return stringField("termsOfUse");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> help() {
			return stringField("help");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> privacyPolicy() {
			return stringField("privacyPolicy");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> faq() {
			return stringField("faq");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> email() {
			return stringField("email");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> contactInfo() {
			return stringField("contactInfo");
		}

		/**
		 * The only int key here; the others are string, boolean or long.
		 */
		public IntPrefEditorField<FlavorLayoutPreferencesEditor> logoutDays() {
			return intField("logoutDays");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> navBgColor() {
			return stringField("navBgColor");
		}

		public StringPrefEditorField<FlavorLayoutPreferencesEditor> navTintColor() {
			return stringField("navTintColor");
		}

		public BooleanPrefEditorField<FlavorLayoutPreferencesEditor> useThemeColor() {
			return booleanField("useThemeColor");
		}

		public BooleanPrefEditorField<FlavorLayoutPreferencesEditor> acceptedTermsOfUse() {
			return booleanField("acceptedTermsOfUse");
		}

		public BooleanPrefEditorField<FlavorLayoutPreferencesEditor> acceptedPrivacyPolicy() {
			return booleanField("acceptedPrivacyPolicy");
		}

		/**
		 * Version numbers are longs, read back with a 0L default.
		 */
		public LongPrefEditorField<FlavorLayoutPreferencesEditor> termsOfUseCurrentVersion() {
			return longField("termsOfUseCurrentVersion");
		}

		public LongPrefEditorField<FlavorLayoutPreferencesEditor> privacyPolicyCurrentVersion() {
			return longField("privacyPolicyCurrentVersion");
		}
    }
    //endregion

	public StringPrefField name() {
		// An unset key reads as an empty string, not null.
		return stringField("name", "");
	}

	public StringPrefField primaryColor() {
		return stringField("primaryColor", "");
	}

	public StringPrefField secondaryColor() {
		return stringField("secondaryColor", "");
	}

	public StringPrefField tertiaryColor() {
		return stringField("tertiaryColor", "");
	}

	public StringPrefField assetsFile() {
		return stringField("assetsFile", "");
	}

	public StringPrefField termsOfUse() {
		return stringField("termsOfUse", "");
	}

	public StringPrefField help() {
		return stringField("help", "");
	}

	public StringPrefField privacyPolicy() {
		return stringField("privacyPolicy", "");
	}

	public StringPrefField faq() {
		return stringField("faq", "");
	}

	public StringPrefField email() {
		return stringField("email", "");
	}

	public StringPrefField contactInfo() {
		return stringField("contactInfo", "");
	}

	/**
	 * Reads 0 when never written.
	 */
	public IntPrefField logoutDays() {
		return intField("logoutDays", 0);
	}

	public StringPrefField navBgColor() {
		return stringField("navBgColor", "");
	}

	public StringPrefField navTintColor() {
		return stringField("navTintColor", "");
	}

	/**
	 * Reads false when never written, and then FlavorManager's color getters parse the stored
	 * color strings.
	 */
	public BooleanPrefField useThemeColor() {
		return booleanField("useThemeColor", false);
	}

	/**
	 * Both accepted flags read false after the file is cleared.
	 */
	public BooleanPrefField acceptedTermsOfUse() {
		return booleanField("acceptedTermsOfUse", false);
	}

	public BooleanPrefField acceptedPrivacyPolicy() {
		return booleanField("acceptedPrivacyPolicy", false);
	}

	/**
	 * Reads 0L when never written; FlavorManager.clearDatabase writes this value back after
	 * clearing the file.
	 */
	public LongPrefField termsOfUseCurrentVersion() {
		return longField("termsOfUseCurrentVersion", 0L);
	}

	public LongPrefField privacyPolicyCurrentVersion() {
		return longField("privacyPolicyCurrentVersion", 0L);
	}
}
