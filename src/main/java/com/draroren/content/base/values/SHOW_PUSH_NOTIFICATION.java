package com.draroren.content.base.values;

/**
 * Which download notifications are shown. The download preferences keep it as the ordinal, whose
 * default 0 is NONE.
 */
public enum SHOW_PUSH_NOTIFICATION {
    NONE,
    ALL;

    /**
     * Indexed by the stored ordinal. A new constant anywhere but at the end would change what
     * stored values mean.
     */
    public static final SHOW_PUSH_NOTIFICATION[] values = values();
}
