// Stand-in for Radaee PDF (com.radaee.pdf.Document): a PDF file to open. The library opens no file
// before Global.Init has activated it, which the stand-in never does, so no document is ever open:
// it has no pages, and the reader ends in the app's own error path.
package com.radaee.pdf;

public class Document {

    public Document() {
    }

    /**
     * Opens the file at path: 0 when it opened, -3 when the library is not activated. The stand-in
     * has no renderer, so even an activated library would open nothing (-2).
     */
    public int Open(String path, String password) {
        return Global.activated ? -2 : -3;
    }

    /** 0 when no document is open. */
    public int GetPageCount() {
        return 0;
    }

    /** 0 for no such page. */
    public float GetPageWidth(int pageno) {
        return 0;
    }

    /** 0 for no such page. */
    public float GetPageHeight(int pageno) {
        return 0;
    }

    /** The 0-based page, or null when there is no such page. */
    public Page GetPage(int pageno) {
        return null;
    }

    /** Names the file for the reader's page cache; false when no document is open. */
    public boolean SetCache(String path) {
        return false;
    }

    public void Close() {
    }
}
