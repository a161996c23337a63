// Stand-in for Radaee PDF (com.radaee.pdf.Page): one page of an open Document. No Document opens
// in the stand-in (see Document), so no page is ever handed out; the members the app calls stay,
// plain.
package com.radaee.pdf;

import android.graphics.Bitmap;

public class Page {

    private Page() {
    }

    public void RenderPrepare(Bitmap bmp) {
    }

    /** Draws the page into bmp, placed by mat; false when the page cannot be rendered. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        return false;
    }

    /** Loads the page text. */
    public void ObjsStart() {
    }

    /** The occurrences of key in the page text, or null when there are none to search. */
    public Finder FindOpen(String key, boolean matchCase, boolean wholeWord) {
        return null;
    }

    public void Close() {
    }

    /** A PDF annotation of the page. */
    public static class Annotation {
    }

    /** The occurrences found by FindOpen. */
    public static class Finder {
        public int GetCount() {
            return 0;
        }

        public void Close() {
        }
    }
}
