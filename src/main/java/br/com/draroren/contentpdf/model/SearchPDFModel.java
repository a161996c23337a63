/*
 * Holds a search result for one page: the query, the page number, the occurrence count on that
 * page, a locked flag and an image string. The image is the only field that can change after
 * construction.
 */
package br.com.draroren.contentpdf.model;

import java.io.Serializable;

public class SearchPDFModel implements Serializable {

    private final String query;
    private String image;
    private final int pageNumber;
    private final int occurrences;
    private final boolean isLocked;

    public SearchPDFModel(String query, String image, int pageNumber, int occurrences, boolean isLocked) {
        this.query = query;
        this.image = image;
        this.pageNumber = pageNumber;
        this.occurrences = occurrences;
        this.isLocked = isLocked;
    }

    public String getQuery() {
        return query;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public String getImage() {
        return image;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
