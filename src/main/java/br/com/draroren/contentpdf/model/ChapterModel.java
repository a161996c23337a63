/*
 * Describes one page of a content item with an image string and a locked flag; only the image can
 * change after construction.
 */
package br.com.draroren.contentpdf.model;

import java.io.Serializable;

public class ChapterModel implements Serializable {

    private final int pageNumber;
    private String image;
    private final boolean isLocked;
    private final int contentId;

    public ChapterModel(int pageNumber, String image, boolean isLocked, int contentId) {
        this.pageNumber = pageNumber;
        this.image = image;
        this.isLocked = isLocked;
        this.contentId = contentId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isLocked() {
        return isLocked;
    }


    /**
     * Two chapters are equal when content id and page number match, whatever their image or lock
     * state; any other object falls back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChapterModel) {
            ChapterModel chapter = ((ChapterModel) obj);
            return chapter.getContentId() == this.getContentId() && chapter.getPageNumber() == this.getPageNumber();
        } else {
            return super.equals(obj);
        }
    }
}
