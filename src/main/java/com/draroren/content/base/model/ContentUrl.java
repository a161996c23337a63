package com.draroren.content.base.model;

/**
 * The address a content's file is downloaded or streamed from, as handed out by the server for
 * one user and one content.
 */
public class ContentUrl {
    private final int contentId;
    private final String url;

    public ContentUrl(int contentId, String url) {
        this.contentId = contentId;
        this.url = url;
    }

    public int getContentId() {
        return contentId;
    }

    public String getUrl() {
        return url;
    }
}
