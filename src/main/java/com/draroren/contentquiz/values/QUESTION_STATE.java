/*
 * Five progress states for a question, with a lookup that turns a stored name back into a state.
 */
package com.draroren.contentquiz.values;

public enum QUESTION_STATE {
    NOT_FILLED, PARTIALLY_FILLED, COMPLETELY_FILLED, FINALIZED, TIMED_OUT;
    /**
     * Cached copy of values(), which avoids the new array that each values() call returns.
     */
    public final static QUESTION_STATE[] values = values();

    /**
     * Null maps to NOT_FILLED, the same result the default branch gives.
     */
    public static QUESTION_STATE getEnum(String s) {
        if (s == null)
            return NOT_FILLED;

        switch (s) {
            case "FINALIZED":
                return FINALIZED;

            case "PARTIALLY_FILLED":
                return PARTIALLY_FILLED;

            case "COMPLETELY_FILLED":
                return COMPLETELY_FILLED;

            case "TIMED_OUT":
                return TIMED_OUT;

            // Any unknown or differently cased name, such as "finalized", falls through to
            // NOT_FILLED.
            default:
            case "NOT_FILLED":
                return NOT_FILLED;

        }
    }
}
