// Stand-in for Radaee PDF (com.radaee.util.PDFAnnot): one of the app's text highlights handed to
// the page view: its id, its 1-based page and the first and last (inclusive) character index of
// the highlighted text in the page's text.
package com.radaee.util;

public class PDFAnnot {

    private final int id;
    private final int pageNumber;
    private final int startIndex;
    private final int endIndex;

    public PDFAnnot(int id, int pageNumber, int startIndex, int endIndex) {
        this.id = id;
        this.pageNumber = pageNumber;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getId() {
        return id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
