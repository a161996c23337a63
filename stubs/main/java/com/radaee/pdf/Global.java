// Stand-in for Radaee PDF (com.radaee.pdf.Global): the reader's process-wide settings and its
// licence activation. The settings are plain static fields. Init is the licence check: this
// stand-in verifies no licence key, so it always refuses, and no Document opens without it.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public final class Global {

    /** Folder for the reader's temporary files; Init points it at the app's cache folder. */
    public static String tmp_path;
    public static int def_view;
    public static boolean debug_mode;
    public static int render_mode;
    public static float zoomLevel;
    public static float zoomStep;
    /** Height of a thumbnail in the thumbnail strip, in dp. */
    public static int thumbViewHeight = 90;
    public static boolean save_thumb_in_cache;
    public static boolean cacheEnabled;
    public static int thumbViewBgColor;
    public static int findPrimaryColor = 0x400000FF;
    public static int findSecondaryColor = 0x400000FF;
    public static boolean useSelIcons;
    public static int selColor = 0x400000C0;
    public static int rectColor = 0x80FFC107;
    public static float fling_speed;
    public static boolean fit_different_page_size;

    /** Whether Init activated the library; Document.Open refuses every file until it has. */
    static boolean activated;

    private Global() {
    }

    /**
     * Sets up the temporary folder, then checks the licence (type, company, e-mail, key).
     * Returns whether the library is activated; the stand-in has no key verification and
     * answers false for every key.
     */
    public static boolean Init(Context context, int licenceType, String company, String email, String key) {
        File dir = new File(context.getCacheDir(), "rdtmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
        activated = false;
        return activated;
    }

    /** Deletes the reader's own temporary files: the stand-in writes none. */
    public static void RemoveTmp() {
    }
}
