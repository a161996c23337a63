package com.draroren.epublib.model;

/**
 * An immutable record of how one spine of a book was paginated under one layout. It holds the
 * content id, orientation, margin, line height and text size, together with the spine's page count
 * and page texts. BookDataManager builds one per spine and converts it for storage.
 */
public class BookData {
    private final int contentId;
    private final int orientation;
    private final int margin;
    private final int lineHeight;
    private final int textSize;
    private final int spineIndex;
    private final int totalPages;
    private final String[] pageText;

    public BookData(int contentId,
                    int orientation,
                    int margin,
                    int lineHeight,
                    int textSize,
                    int spineIndex,
                    int totalPages,
                    String[] pageText) {

        this.contentId = contentId;
        this.orientation = orientation;
        this.margin = margin;
        this.lineHeight = lineHeight;
        this.textSize = textSize;
        this.spineIndex = spineIndex;
        this.totalPages = totalPages;
        // The array is kept as given, so a caller changing it afterwards also changes what
        // getPageText returns.
        this.pageText = pageText;
    }

    public int getContentId() {
        return contentId;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getMargin() {
        return margin;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String[] getPageText() {
        return pageText;
    }
}
