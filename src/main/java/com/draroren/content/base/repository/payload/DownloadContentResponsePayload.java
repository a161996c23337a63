package com.draroren.content.base.repository.payload;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.ContentUrl;
import com.draroren.content.base.repository.services.ServicesErrorException;

/**
 * Answer to the download request of a content: the address its file can be fetched from.
 */
public class DownloadContentResponsePayload extends BaseResponsePayload<ContentUrl> {

    @SerializedName("contentId")
    private final int contentId;

    @SerializedName("url")
    private final String url;

    public DownloadContentResponsePayload(boolean result, String message, String error, int contentId, String url) {
        super(result, message, error);
        this.contentId = contentId;
        this.url = url;
    }

    public int getContentId() {
        return contentId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null when the server sent no address.
     */
    @Override
    public ContentUrl toObject(String... parameters) throws ServicesErrorException {
        // This must come before the url check, so that an error response throws instead of
        // returning null.
        isOk();
        if (url == null) {
            return null;
        }
        // Build the model only when the server sent an address.
        return new ContentUrl(contentId, url);
    }
}
