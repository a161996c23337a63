package com.draroren.contextuserb2c.values;

/**
 * Kind of access plan the user holds. The server sends the type as text (for example "freemium" or
 * "SUBSCRIPTION"); the Realm copy stores name(), so both spellings resolve through from().
 */
public enum ACCESS_TYPE {
    FREEMIUM("freemium"),
    BUNDLE("bundle"),
    VOUCHER("voucher"),
    SUBSCRIPTION("subscription");

    /**
     * Lowercase spelling the server sends; from() compares it and name() without regard to case.
     */
    private final String value;

    ACCESS_TYPE(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup by server value or constant name; null and unknown types give null.
     */
    public static ACCESS_TYPE from(String type) {
        if (type == null) {
            return null;
        }

        // Spaces around the server's text are ignored; a blank type matches no constant and gives
        // null.
        String trimmed = type.trim();
        for (ACCESS_TYPE accessType : values()) {
            if (accessType.value.equalsIgnoreCase(trimmed) || accessType.name().equalsIgnoreCase(trimmed)) {
                return accessType;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }
}
