/*
 * Typed access to a private preferences file named "DownloadPreferences". Reads go through field
 * methods that supply a default when a key was never written. Writes go through edit(), which
 * returns a chainable editor. The reader and the editor must use the same key strings, or written
 * values will not be read back.
 */
package com.draroren.content.base.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.content.base.preferences.BooleanPrefEditorField;
import com.draroren.content.base.preferences.BooleanPrefField;
import com.draroren.content.base.preferences.EditorHelper;
import com.draroren.content.base.preferences.IntPrefEditorField;
import com.draroren.content.base.preferences.IntPrefField;
import com.draroren.content.base.preferences.SharedPreferencesHelper;
import com.draroren.content.base.preferences.StringPrefEditorField;
import com.draroren.content.base.preferences.StringPrefField;

/**
 * Shared preferences used to save information about download
 */

public class DownloadPreferences extends SharedPreferencesHelper {

  public DownloadPreferences(Context context) {
    super(context.getSharedPreferences("DownloadPreferences", Context.MODE_PRIVATE));
  }

  public DownloadPreferencesEditor edit() {
    return new DownloadPreferencesEditor(getSharedPreferences());
  }

  /**
   * Defaults to an empty string when nothing was saved.
   */
  public StringPrefField itemsToDownload() {
    return stringField("itemsToDownload", "");
  }

  public BooleanPrefField shouldDownloadUsing3G() {
    return booleanField("shouldDownloadUsing3G", false);
  }

  /**
   * Both the normal and the 3G look-ahead counts default to 1.
   */
  public IntPrefField itemsToDownloadAhead() {
    return intField("itemsToDownloadAhead", 1);
  }

  public IntPrefField itemsToDownloadAheadUsing3G() {
    return intField("itemsToDownloadAheadUsing3G", 1);
  }

  /**
   * Stored as an int rather than a boolean, defaulting to 0.
   */
  public IntPrefField showPushNotifications() {
    return intField("showPushNotifications", 0);
  }

  /**
   * The self-typed generic lets each field setter return this editor, so several writes can be
   * chained.
   */
  public static final class DownloadPreferencesEditor
      extends EditorHelper<DownloadPreferencesEditor> {

    /**
     * Package-private constructor; outside code obtains an editor through edit().
     */
    DownloadPreferencesEditor(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<DownloadPreferencesEditor> itemsToDownload() {
      return stringField("itemsToDownload");
    }

    public BooleanPrefEditorField<DownloadPreferencesEditor> shouldDownloadUsing3G() {
      return booleanField("shouldDownloadUsing3G");
    }

    public IntPrefEditorField<DownloadPreferencesEditor> itemsToDownloadAhead() {
      return intField("itemsToDownloadAhead");
    }

    public IntPrefEditorField<DownloadPreferencesEditor> itemsToDownloadAheadUsing3G() {
      return intField("itemsToDownloadAheadUsing3G");
    }

    public IntPrefEditorField<DownloadPreferencesEditor> showPushNotifications() {
      return intField("showPushNotifications");
    }
  }
}
