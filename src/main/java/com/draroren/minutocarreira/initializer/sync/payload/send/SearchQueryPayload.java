/*
 * Request body carrying one search string under "query", stored as given, including null or empty.
 */
package com.draroren.minutocarreira.initializer.sync.payload.send;

import com.google.gson.annotations.SerializedName;

public class SearchQueryPayload {

    @SerializedName("query")
    private final String query;

    public SearchQueryPayload(String pQuery) {
        this.query = pQuery;
    }

    public String getQuery() {
        return query;
    }
}
