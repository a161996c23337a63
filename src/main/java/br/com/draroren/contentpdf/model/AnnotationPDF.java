/*
 * Holds one annotation on a page of a content item: a title, a message, a start/end index pair and
 * an id. Id, content id, page and index range are fixed once built; only title and message change
 * through setters. Equality and hash code use the id alone.
 */
package br.com.draroren.contentpdf.model;

import java.io.Serializable;

public class AnnotationPDF implements Serializable {
	
    private final int id;
	private final int contentId;
    private String title;
	private final int pageNumber;
    private String msg;
	private final int startIndex;
	private final int endIndex;
	
	/**
	 * Starts with id 0; AnnotationPDFManager.addAnnotation swaps a 0 id for the next free one when
	 * storing.
	 */
	public AnnotationPDF(int contentId, String title, int pageNumber, String msg, int startIndex, int endIndex) {
        this.id = 0;
        this.contentId = contentId;
        this.title = title;
        this.pageNumber = pageNumber;
        this.msg = msg;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Keeps the given id as is; the manager only assigns a new id when it is 0.
     */
    public AnnotationPDF(
        int id,
        int contentId,
        String title,
        int pageNumber,
        String msg,
        int startIndex,
        int endIndex
    ) {
        this.id = id;
        this.contentId = contentId;
        this.title = title;
        this.pageNumber = pageNumber;
        this.msg = msg;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Compares ids only, so two instances built with the short constructor (both id 0) are equal
     * even with different pages or text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationPDF that = (AnnotationPDF) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
