/* Stand-in for the platform's EncodeUtils: Base64 over java.util.Base64. */
package com.crystaldecisions.celib.conversion;

import java.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
