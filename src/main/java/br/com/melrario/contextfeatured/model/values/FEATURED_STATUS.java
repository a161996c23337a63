package br.com.melrario.contextfeatured.model.values;

/**
 * How much of a featured item the user can open: all of it, or only the free part. Sent and
 * stored as the ordinal, so the order of the constants is part of the wire format.
 */
public enum FEATURED_STATUS
{
    /**
     * Ordinal 0. It is also the fallback whenever a status is missing or out of range.
     */
    FULL,
    PARTIAL;

    /**
     * A cached copy of values(), indexed by the ordinal received from the server.
     */
    public static final FEATURED_STATUS[] values = values();
}
