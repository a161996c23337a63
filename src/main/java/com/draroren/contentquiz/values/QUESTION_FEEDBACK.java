/*
 * Three feedback modes, with a lookup that turns a stored name back into a mode.
 */
package com.draroren.contentquiz.values;

public enum QUESTION_FEEDBACK {
    SHOW_RESULT, SHOW_CORRECT, NONE;

    /**
     * Cached copy of values(), which avoids the new array that each values() call returns.
     */
    public final static QUESTION_FEEDBACK[] values = values();

    /**
     * Matching is exact and case-sensitive; null and any unrecognised string, such as
     * "show_result", fall back to NONE.
     */
    public static QUESTION_FEEDBACK getEnum(String type) {
        if (type == null)
            return NONE;
        switch (type) {
            case "SHOW_RESULT":
                return SHOW_RESULT;

            case "SHOW_CORRECT":
                return SHOW_CORRECT;

            default:
            case "NONE":
                return NONE;

        }
    }
}
