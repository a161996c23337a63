// Stand-in for Radaee PDF (com.radaee.pdf.Document): an open PDF file. The work is handed to Apache
// PDFBox: it loads the file (with the given password when the file is encrypted), answers the page
// count and page sizes, and its renderer and text stripper serve the pages (see Page). PDFBox is
// not thread-safe, so every call that touches the loaded document holds this object's lock.
package com.radaee.pdf;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class Document {

    PDDocument pdf;
    PDFRenderer renderer;

    public Document() {
    }

    /**
     * Opens the file at path. Returns 0 when it opened, -1 for a wrong or missing password,
     * -2 when the file cannot be read as a PDF, -10 when there is no such file.
     */
    public synchronized int Open(String path, String password) {
        Close();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) return -10;
        try {
            pdf = PDDocument.load(file, password == null ? "" : password, MemoryUsageSetting.setupMainMemoryOnly());
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -2;
        }
        renderer = new PDFRenderer(pdf);
        return 0;
    }

    /** 0 when no document is open. */
    public synchronized int GetPageCount() {
        return pdf == null ? 0 : pdf.getNumberOfPages();
    }

    /** Page width in points as the page is shown (its rotation applied); 0 for no such page. */
    public synchronized float GetPageWidth(int pageno) {
        PDPage page = page(pageno);
        if (page == null) return 0;
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 != 0 ? box.getHeight() : box.getWidth();
    }

    /** Page height in points as the page is shown (its rotation applied); 0 for no such page. */
    public synchronized float GetPageHeight(int pageno) {
        PDPage page = page(pageno);
        if (page == null) return 0;
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 != 0 ? box.getWidth() : box.getHeight();
    }

    /** The 0-based page, or null when there is no such page. */
    public synchronized Page GetPage(int pageno) {
        return page(pageno) == null ? null : new Page(this, pageno);
    }

    /**
     * Names the file for the reader's page cache. The stand-in keeps pages in memory and writes no
     * cache; the name is kept so Global.RemoveTmp deletes such a file if one is there.
     */
    public boolean SetCache(String path) {
        if (path == null) return false;
        synchronized (Global.cacheFiles) {
            Global.cacheFiles.add(path);
        }
        return true;
    }

    public synchronized void Close() {
        if (pdf != null) {
            try {
                pdf.close();
            } catch (IOException ignored) {
            }
        }
        pdf = null;
        renderer = null;
    }

    private PDPage page(int pageno) {
        if (pdf == null || pageno < 0 || pageno >= pdf.getNumberOfPages()) return null;
        return pdf.getPage(pageno);
    }
}
