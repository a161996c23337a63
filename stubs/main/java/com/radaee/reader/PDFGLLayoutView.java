// Stand-in for Radaee PDF (com.radaee.reader.PDFGLLayoutView): the page view of the reader, a plain
// View. No Document opens in the stand-in (see com.radaee.pdf.Document), so it never has a page to
// show; the members the app calls stay, plain.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.util.PDFAnnot;
import com.radaee.view.ILayoutView;

import java.util.HashMap;
import java.util.List;

public class PDFGLLayoutView extends View {

    private ILayoutView.PDFLayoutListener listener;

    public PDFGLLayoutView(Context context) {
        super(context);
    }

    public PDFGLLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows document from its first page, reporting to listener. */
    public void PDFOpen(Document document, ILayoutView.PDFLayoutListener listener, int[] singlePages,
                        HashMap<Integer, List<PDFAnnot>> annotations) {
        // This only keeps the listener. Nothing is laid out or rendered, unlike the library's
        // view, which shows the document's pages.
        this.listener = listener;
    }

    public void PDFClose() {
        listener = null;
    }

    public void PDFGotoPage(int page) {
    }

    public void PDFScrolltoPage(int page) {
    }

    /** Whether page is shown as part of a two-page spread. */
    public boolean vCheckDualPage(int page) {
        return false;
    }

    public void PDFSetPageColor(int color) {
    }

    public void vUpdateAnnotationHash(HashMap<Integer, List<PDFAnnot>> annotations) {
    }

    public void PDFFindStart(String key, boolean matchCase, boolean wholeWord, int startPage) {
    }

    /** Goes to the next (dir > 0) or previous occurrence and reports whether one was found: none is, without pages. */
    public void PDFFind(int dir) {
        if (listener != null) listener.OnPDFSearchFinished(false);
    }

    public void PDFFindEnd() {
    }
}
