/*
 * Three kinds of detail rows, plus a cached array of all constants.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails.values;

public enum CONTENT_DETAIL_TYPE {
    HEADER, CONTENT, OPTIONAL_CONTENT;

    public static final CONTENT_DETAIL_TYPE[] values = values();
}
