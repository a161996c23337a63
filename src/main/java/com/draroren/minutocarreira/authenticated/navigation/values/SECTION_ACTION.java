package com.draroren.minutocarreira.authenticated.navigation.values;

import android.text.TextUtils;

/**
 * Actions of the flavor's sections (the "action" of each section the sync brings). The main
 * screen picks a section's screen by it. The constant names are the wire strings: callers compare
 * with toString(), for example getSectionsByAction(SECTION_ACTION.FAVORITE_LIST.toString()).
 */
public enum SECTION_ACTION {
    /** Featured home, with a tab per sub-section when it has any. */
    HOME,
    /** Featured rows of one section. */
    FEATURED_LIST,
    /** Explore: its sub-sections, or the featured rows of the section when it has none. */
    EXPLORE_LIST,
    /** Categories of the section. */
    CATEGORY_LIST,
    /** My library: the user's contents. */
    USER_CONTENTS_LIST,
    /** The user's contents split into "to continue" and "finished". */
    RECENT_CONTENT_LIST,
    FAVORITE_LIST,
    /** Opens the search screen instead of showing a fragment. */
    SEARCH,
    SETTINGS,
    /** Any action this version does not know. */
    UNKNOWN;

    /**
     * Exact, case-insensitive match on the constant name; null, empty or unknown strings give
     * UNKNOWN.
     */
    public static SECTION_ACTION getEnum(String value) {
        // Null and "" give UNKNOWN here. A blank string trims to "", matches no name, and also
        // ends as UNKNOWN.
        if (TextUtils.isEmpty(value)) return UNKNOWN;
        for (SECTION_ACTION action : values()) {
            // The value is trimmed, so " home " matches HOME. UNKNOWN is skipped in the loop but
            // is still what the fallthrough returns.
            if (action != UNKNOWN && action.name().equalsIgnoreCase(value.trim())) {
                return action;
            }
        }
        return UNKNOWN;
    }
}
