package com.draroren.content.base.values;

import android.text.TextUtils;

/**
 * Kind of gamification points. The server's "typeDesc" is the constant's name, and the name is
 * what is sent back when points go up in the sync.
 */
public enum POINT_TYPE {
    /**
     * Points for opening the content.
     */
    ACCESS,
    /**
     * Points for reaching a progress (the points' parameter, in percent).
     */
    PROGRESS,
    /**
     * Points for finishing the content.
     */
    CONCLUSION,
    /**
     * Points for an evaluation score of at least the parameter.
     */
    SCORE,
    /**
     * A description this version does not know.
     */
    UNKNOWN;

    /**
     * A cached copy, since values() builds a new array on every call.
     */
    public static final POINT_TYPE[] values = values();

    /**
     * The constant named by the description, ignoring case; UNKNOWN for null, empty or unknown
     * descriptions.
     */
    public static POINT_TYPE from(String typeDesc) {
        // Null and empty descriptions never reach the loop, so trim() is never called on null.
        if (TextUtils.isEmpty(typeDesc)) return UNKNOWN;
        for (POINT_TYPE type : values) {
            // Surrounding spaces and case are ignored, so " score " gives SCORE. The text
            // "unknown" matches UNKNOWN itself.
            if (type.name().equalsIgnoreCase(typeDesc.trim())) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
