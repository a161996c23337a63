package com.draroren.contextuserb2c.values;

/**
 * Badge progress state. The server sends the state as an int that indexes values, and BadgeRealm
 * stores the ordinal, so the order of the constants is part of both formats.
 */
public enum BADGE_STATUS {
    // 0: goal not reached yet
    STATUS_IN_PROGRESS,
    // 1: goal reached, points not claimed yet
    STATUS_COMPLETED,
    // 2: points claimed by the user (rescueBadge)
    STATUS_RECOVERED;

    /**
     * Cached copy of values(), indexed by the server's status number.
     */
    public static final BADGE_STATUS[] values = values();
}
