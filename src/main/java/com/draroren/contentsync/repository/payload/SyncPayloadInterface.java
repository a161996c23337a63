package com.draroren.contentsync.repository.payload;

/**
 * Body of a sync request, built by the app with whatever it has to send up; the repository posts
 * the JSON as it is.
 */
public interface SyncPayloadInterface {

    /**
     * Sent unchecked with a JSON content type, so it must return a JSON document.
     */
    String toJson();
}
