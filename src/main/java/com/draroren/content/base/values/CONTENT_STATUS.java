package com.draroren.content.base.values;

/**
 * Status of a task content for the user. The server sends it as an int and the database keeps it
 * as an int; both are indexes into {@link #values}, so the declaration order must not change.
 * UNKNOWN is 0, the value of a payload or row that carries no status.
 */
public enum CONTENT_STATUS {
    UNKNOWN,
    NOT_STARTED,
    IN_PROGRESS,
    DONE,
    /**
     * 4: the expiration date has passed.
     */
    EXPIRED;

    /**
     * A cached copy, since values() builds a new array on every call. Stored ints must be 0..4, or
     * indexing throws.
     */
    public static final CONTENT_STATUS[] values = values();
}
