// Stand-in for PRDownloader's Error (com.downloader): why a download failed.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final String message;

    public Error(boolean serverError, boolean connectionError, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.message = message;
    }

    /** The server answered with an HTTP error status. */
    public boolean isServerError() {
        return serverError;
    }

    /** The connection failed or broke (network I/O failure). */
    public boolean isConnectionError() {
        return connectionError;
    }

    @Override
    public String toString() {
        return "Error{server=" + serverError + ", connection=" + connectionError + ", " + message + "}";
    }
}
