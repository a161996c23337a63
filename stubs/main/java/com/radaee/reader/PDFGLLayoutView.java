// Stand-in for Radaee PDF (com.radaee.reader.PDFGLLayoutView): the page view of the reader. A plain
// View (no OpenGL) that shows one page at a time, fitted and centred, rendered through
// com.radaee.pdf.Page (PDFBox). A swipe turns the page, a tap reports a blank tap (or a tap on one
// of the app's highlights), a long press selects the word under the finger and dragging extends
// the selection, which is reported on release. The app's highlights (PDFAnnot, by character index)
// and the current search match are drawn over the page. Page changes, taps, selections and search
// results go to the PDFLayoutListener on the calling (UI) thread.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.os.Handler;
import android.os.Looper;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFAnnot;
import com.radaee.view.ILayoutView;

import java.util.HashMap;
import java.util.List;

public class PDFGLLayoutView extends View {

    private Document doc;
    private ILayoutView.PDFLayoutListener listener;
    private HashMap<Integer, List<PDFAnnot>> annots = new HashMap<>();
    private int pageno;
    private int pageColor = Color.WHITE;

    // The rendered page and where it sits in the view: view = offset + points * scale.
    private Bitmap pageBmp;
    private int bmpPage = -1;
    private float scale, offX, offY;
    private Page textPage;

    // Search state: the key, and the occurrence findIndex on page findPage.
    private String findKey;
    private boolean findCase, findWhole;
    private int findPage = -1, findIndex = -1;
    private Page findPageObj;
    private Page.Finder finder;

    // Selection on the current page, characters selStart..selEnd inclusive (-1: none).
    private boolean selecting;
    private int selStart = -1, selEnd = -1;

    private final Paint paint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;

    public PDFGLLayoutView(Context context) {
        this(context, null);
    }

    public PDFGLLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return doc != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (doc == null || selecting || Math.abs(vx) < Math.abs(vy)) return false;
                int target = vx < 0 ? pageno + 1 : pageno - 1;
                if (target >= 0 && target < doc.GetPageCount()) PDFGotoPage(target);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongPressAt(e.getX(), e.getY());
            }
        });
    }

    /**
     * Shows document from its first page. singlePages lists the pages shown alone in two-page
     * layouts; this view always shows one page at a time, so it needs no such list. annotations
     * maps a 1-based page number to the app's highlights on it.
     */
    public void PDFOpen(Document document, ILayoutView.PDFLayoutListener listener, int[] singlePages,
                        HashMap<Integer, List<PDFAnnot>> annotations) {
        this.doc = document;
        this.listener = listener;
        vUpdateAnnotationHash(annotations);
        pageno = 0;
        dropPage();
        invalidate();
    }

    public void PDFClose() {
        PDFFindEnd();
        dropPage();
        if (pageBmp != null) pageBmp.recycle();
        pageBmp = null;
        doc = null;
        listener = null;
    }

    /**
     * Shows page (0-based) and reports it, also when it is already shown. As in the renderer, the
     * report comes once the view has moved (posted on the UI thread), not from inside this call.
     */
    public void PDFGotoPage(int page) {
        if (doc == null || doc.GetPageCount() == 0) return;
        page = Math.max(0, Math.min(page, doc.GetPageCount() - 1));
        if (page != pageno) {
            pageno = page;
            dropPage();
        }
        invalidate();
        final int shown = pageno;
        mainHandler.post(() -> {
            if (listener != null) listener.OnPDFPageChanged(shown);
        });
    }

    /** Brings page back into place; reports it only when it was not the page shown. */
    public void PDFScrolltoPage(int page) {
        if (page != pageno) PDFGotoPage(page);
        else invalidate();
    }

    /** Whether page is shown as part of a two-page spread: never, as this view shows single pages. */
    public boolean vCheckDualPage(int page) {
        return false;
    }

    /** Colour of the paper under the page. */
    public void PDFSetPageColor(int color) {
        pageColor = color;
        bmpPage = -1;
        invalidate();
    }

    public void vUpdateAnnotationHash(HashMap<Integer, List<PDFAnnot>> annotations) {
        annots = annotations != null ? annotations : new HashMap<>();
        invalidate();
    }

    /** Starts a search for key from page startPage; PDFFind moves through the occurrences. */
    public void PDFFindStart(String key, boolean matchCase, boolean wholeWord, int startPage) {
        PDFFindEnd();
        findKey = key;
        findCase = matchCase;
        findWhole = wholeWord;
        findPage = startPage;
        findIndex = -1;
    }

    /**
     * Goes to the next occurrence (dir > 0) or the previous one (dir < 0), turning to its page,
     * and reports whether one was found. The search does not wrap around the document.
     */
    public void PDFFind(int dir) {
        boolean found = false;
        if (doc != null && findKey != null && dir != 0) {
            int count = doc.GetPageCount();
            int page = Math.max(0, Math.min(findPage, count - 1));
            int index = findPage == page && findIndex >= 0 ? findIndex + (dir > 0 ? 1 : -1) : (dir > 0 ? 0 : Integer.MAX_VALUE);
            while (page >= 0 && page < count) {
                if (finder == null || findPage != page) {
                    if (finder != null) finder.Close();
                    if (findPageObj != null) findPageObj.Close();
                    findPage = page;
                    findPageObj = doc.GetPage(page);
                    finder = findPageObj == null ? null : findPageObj.FindOpen(findKey, findCase, findWhole);
                }
                int n = finder == null ? 0 : finder.GetCount();
                if (index == Integer.MAX_VALUE) index = n - 1;
                if (index >= 0 && index < n) {
                    findIndex = index;
                    found = true;
                    break;
                }
                page += dir > 0 ? 1 : -1;
                index = dir > 0 ? 0 : Integer.MAX_VALUE;
            }
            if (found && findPage != pageno) PDFGotoPage(findPage);
            invalidate();
        }
        if (listener != null) listener.OnPDFSearchFinished(found);
    }

    public void PDFFindEnd() {
        if (finder != null) finder.Close();
        if (findPageObj != null) findPageObj.Close();
        finder = null;
        findPageObj = null;
        findKey = null;
        findPage = -1;
        findIndex = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selecting) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                int index = charAt(event.getX(), event.getY());
                if (index >= 0) {
                    selEnd = index;
                    invalidate();
                }
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                selecting = false;
                gestures.onTouchEvent(event);
                endSelection();
                return true;
            }
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (doc == null || getWidth() == 0 || getHeight() == 0 || pageno >= doc.GetPageCount()) return;
        renderPage();
        canvas.drawBitmap(pageBmp, 0, 0, null);

        List<PDFAnnot> list = annots.get(pageno + 1);
        if (list != null && !list.isEmpty()) {
            for (PDFAnnot annot : list)
                drawChars(canvas, page(), annot.getStartIndex(), annot.getEndIndex(), Global.rectColor);
        }
        if (finder != null && findPage == pageno && findIndex >= 0 && findIndex < finder.GetCount())
            drawChars(canvas, findPageObj, finder.GetFirstChar(findIndex), finder.GetLastChar(findIndex), Global.findPrimaryColor);
        if (selStart >= 0)
            drawChars(canvas, page(), Math.min(selStart, selEnd), Math.max(selStart, selEnd), Global.selColor);
    }

    /** Renders the current page fitted and centred into a bitmap the size of the view. */
    private void renderPage() {
        int w = getWidth();
        int h = getHeight();
        if (pageBmp != null && bmpPage == pageno && pageBmp.getWidth() == w && pageBmp.getHeight() == h) return;
        if (pageBmp == null || pageBmp.getWidth() != w || pageBmp.getHeight() != h) {
            if (pageBmp != null) pageBmp.recycle();
            pageBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        pageBmp.eraseColor(pageColor);
        float pw = doc.GetPageWidth(pageno);
        float ph = doc.GetPageHeight(pageno);
        scale = Math.min(w / pw, h / ph);
        offX = (w - pw * scale) / 2;
        offY = (h - ph * scale) / 2;
        Page page = doc.GetPage(pageno);
        if (page != null) {
            Matrix mat = new Matrix(scale, -scale, offX, offY + ph * scale);
            page.RenderToBmp(pageBmp, mat);
            mat.Destroy();
            page.Close();
        }
        bmpPage = pageno;
    }

    private void drawChars(Canvas canvas, Page page, int from, int to, int color) {
        if (page == null) return;
        paint.setColor(color);
        for (int i = from; i <= to; i++) {
            float[] b = page.ObjsGetCharRect(i);
            if (b != null)
                canvas.drawRect(offX + b[0] * scale, offY + b[1] * scale, offX + b[2] * scale, offY + b[3] * scale, paint);
        }
    }

    /** The current page's text, loaded on first use. */
    private Page page() {
        if (textPage == null && doc != null) textPage = doc.GetPage(pageno);
        return textPage;
    }

    private void dropPage() {
        if (textPage != null) textPage.Close();
        textPage = null;
        selecting = false;
        selStart = selEnd = -1;
    }

    private int charAt(float x, float y) {
        Page page = page();
        if (page == null || scale == 0) return -1;
        return page.ObjsGetCharIndex((x - offX) / scale, (y - offY) / scale);
    }

    private void onTap(float x, float y) {
        if (doc == null) return;
        if (selStart >= 0) {
            selStart = selEnd = -1;
            invalidate();
        }
        List<PDFAnnot> list = annots.get(pageno + 1);
        int index = list == null || list.isEmpty() ? -1 : charAt(x, y);
        if (index >= 0) {
            for (PDFAnnot annot : list) {
                if (index >= annot.getStartIndex() && index <= annot.getEndIndex()) {
                    // For the app's own highlights the listener gets the highlight's id; the
                    // highlight is no PDF annotation of the file, so there is no Page.Annotation.
                    if (listener != null) listener.OnPDFAnnotTapped(annot.getId(), null);
                    return;
                }
            }
        }
        if (listener != null) listener.OnPDFBlankTapped(pageno);
    }

    /** Selects the word under the point and keeps selecting while the finger moves. */
    private void onLongPressAt(float x, float y) {
        if (doc == null) return;
        if (listener != null) listener.OnPDFLongPressed(pageno, x, y);
        int index = charAt(x, y);
        if (index < 0) return;
        Page page = page();
        int start = index;
        int end = index;
        while (start > 0 && isWordChar(page, start - 1)) start--;
        while (end < page.ObjsGetCharCount() - 1 && isWordChar(page, end + 1)) end++;
        selStart = start;
        selEnd = end;
        selecting = true;
        invalidate();
    }

    private static boolean isWordChar(Page page, int i) {
        return page.ObjsGetCharRect(i) != null && !Character.isWhitespace(page.ObjsGetString(i, i + 1).charAt(0));
    }

    private void endSelection() {
        if (selStart < 0 || listener == null) return;
        int from = Math.min(selStart, selEnd);
        int to = Math.max(selStart, selEnd);
        String text = page().ObjsGetString(from, to + 1).trim();
        if (!text.isEmpty()) listener.OnPDFSelectEnd(text, pageno, from, to);
    }
}
