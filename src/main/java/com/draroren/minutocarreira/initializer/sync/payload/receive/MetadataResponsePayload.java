/*
 * Holds a single value read from the JSON key length, kept as a string and exposed under the name
 * size.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

public class MetadataResponsePayload {

    @SerializedName("length")
    private final String size;

    public MetadataResponsePayload(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
