// Stand-in for PRDownloader's PRDownloaderConfig (com.downloader): downloader settings. With the
// database enabled, a partial download's record is kept so that starting the same download again
// (even after a restart) continues from the partial file.
package com.downloader;

public class PRDownloaderConfig {

    private boolean databaseEnabled;

    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDatabaseEnabled() {
        return databaseEnabled;
    }

    public void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * The database is always off; PRDownloader's Builder can enable it.
         */
        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
