// Stand-in for Radaee PDF (com.radaee.view.ILayoutView): the page view's callbacks to the app
// (PDFLayoutListener) and the type of a page as laid out in the view (IVPage).
package com.radaee.view;

import android.graphics.Canvas;

import com.radaee.pdf.Page;

public interface ILayoutView {

    /** A page as laid out in the view. */
    interface IVPage {
    }

    interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageRendered(IVPage ppg);

        boolean OnPDFDoubleTapped(int pageno, float x, float y);

        /** The view now shows page pageno (0-based). */
        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(int pageno, Page.Annotation annot);

        /** A tap that hit no annotation. */
        void OnPDFBlankTapped(int pageno);

        void OnPDFLongPressed(int pageno, float x, float y);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenMovie(String path);

        void OnPDFOpen3D(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpenJS(String script);

        void OnPDFPageDisplayed(Canvas canvas, IVPage ppg);

        /** Text was selected on page pageno (0-based), characters startIndex to endIndex inclusive. */
        void OnPDFSelectEnd(String text, int pageno, int startIndex, int endIndex);

        void OnPDFSearchFinished(boolean found);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();
    }
}
