package com.draroren.epublib.epub;

/**
 * One entry of the OPF manifest: its id, its path inside the EPUB archive (already resolved
 * against the OPF folder, e.g. "OEBPS/Text/ch1.xhtml") and its media type.
 */
public class ManifestItem {
    /**
     * Archive path built by Book.resolve: percent escapes decoded, "." and ".." applied, any
     * fragment kept.
     */
    private final String href;
    /**
     * Manifest id, matched against the spine's idrefs and its toc attribute.
     */
    private final String id;
    /**
     * Null when the item declares no media-type.
     */
    private final String mediaType;

    public ManifestItem(final String href, final String id, final String mediaType) {
        this.href = href;
        this.id = id;
        this.mediaType = mediaType;
    }

    public String getHref() {
        return href;
    }

    public String getID() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }
}
