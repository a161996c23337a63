// Stand-in for PRDownloader's Progress (com.downloader): bytes written so far and the file's size
// (-1 when the server does not say).
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
