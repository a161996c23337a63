/*
 * Records a page mark of a content item by id, content id and page, all fixed at construction; the
 * two-argument constructor leaves the id at 0 for MarkPDFManager.addMark to fill in.
 */
package br.com.draroren.contentpdf.model;

import java.io.Serializable;

public class MarkPDF implements Serializable {
	
	private final int id;
	private final int contentId;
	private final int pageNumber;

	public MarkPDF(int contentId, int pageNumber) {
        this.id = 0;
        this.contentId = contentId;
        this.pageNumber = pageNumber;
    }

    public MarkPDF(int id, int contentId, int pageNumber) {
        this.id = id;
        this.contentId = contentId;
        this.pageNumber = pageNumber;
    }

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Equality and hash code use the id alone, so all unsaved marks (id 0) are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MarkPDF that = (MarkPDF) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
