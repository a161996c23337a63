package com.draroren.content.base.values;

import android.text.TextUtils;

/**
 * Kind of destination a link content points at, as the server sends it in the link's "target"
 * type. Stored as the ordinal, so the declaration order must not change.
 */
public enum TARGET_TYPE {
    /**
     * No target or a type this version does not know.
     */
    UNKNOWN(""),
    /**
     * A web address, opened outside the content player.
     */
    URL("URL"),
    /**
     * Another content of the app, by its id.
     */
    CONTENT("CONTENT");

    /**
     * A cached copy, since values() builds a new array on every call. Stored ordinals index into
     * it.
     */
    public static final TARGET_TYPE[] values = values();

    private final String value;

    TARGET_TYPE(String value) {
        this.value = value;
    }

    /**
     * Maps the server's type by exact match; null, empty or unknown values give UNKNOWN.
     */
    public static TARGET_TYPE getEnum(String value) {
        if (TextUtils.isEmpty(value)) return UNKNOWN;

        // The match is case-sensitive, so "url" gives UNKNOWN, unlike POINT_TYPE.from.
        switch (value) {
            case "URL":
                return URL;
            case "CONTENT":
                return CONTENT;
            default:
                return UNKNOWN;
        }
    }

    /**
     * getEnum maps this string back to the same constant, UNKNOWN included.
     */
    public String getValue() {
        return value;
    }
}
