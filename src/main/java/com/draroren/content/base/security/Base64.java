package com.draroren.content.base.security;

/**
 * Base64 helpers of the security package, handing on to {@link android.util.Base64}.
 * Output is standard Base64 on one line, with padding.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        // NO_WRAP adds no line breaks, not even a trailing one. E.g. 32 bytes become 44
        // characters, padding included.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
