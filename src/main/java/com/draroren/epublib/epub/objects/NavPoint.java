package com.draroren.epublib.epub.objects;

/**
 * One entry of the NCX table of contents, flattened in reading order. Top-level entries are
 * parents; nested ones are not. The content is the target path inside the EPUB archive, resolved
 * against the NCX folder and keeping its fragment, e.g. "OEBPS/Text/ch1.xhtml#sec2".
 */
public class NavPoint {
    private final String navLabel;
    private final String content;
    private final boolean isParent;

    public NavPoint(final String navLabel, final String content, final int depth) {
        // The label is trimmed; the content is kept as given, fragment included.
        this.navLabel = navLabel == null ? "" : navLabel.trim();
        this.content = content == null ? "" : content;
        // Every depth above 0 counts alike, so deeper levels cannot be told apart from the second.
        this.isParent = depth == 0;
    }

    public String getNavLabel() {
        return navLabel;
    }

    public String getContent() {
        return content;
    }

    public boolean isParent() {
        return isParent;
    }
}
