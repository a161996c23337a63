/*
 * Bundles a resource's MIME type and data stream with a size, and setters can replace each of them
 * after construction.
 */
package com.draroren.epublib.epub.objects;

import java.io.InputStream;

public class ResourceResponse {
    private String mimeType;
    private InputStream data;
    /**
     * Stays 0 unless setSize is called, since the constructor does not set it.
     */
    private long size;

    public ResourceResponse(final String mimeType, final InputStream data) {

        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    public void setMimeType(final String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setData(final InputStream data)
    {
        this.data = data;
    }

    public void setSize(final long size)
    {
        this.size = size;
    }

    public String getEnconding() {
        // Returns "UTF-8" for every response, whatever the data stream holds.
        return "UTF-8";
    }
}
