/*
 * Stand-in for the platform's StringHandlerFactory. The default handler packs a password so that
 * it is not stored as plain text: its UTF-8 bytes are mixed with a fixed key stream and written
 * as Base64; unpacking reverses both steps.
 */
package com.crystaldecisions.celib.stringhandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringHandlerFactory {
    private static final byte[] KEY = "stand-in string handler".getBytes(StandardCharsets.UTF_8);

    private static final StringHandler DEFAULT = new StringHandler() {
        public String pack(String text) {
            return Base64.getEncoder().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)));
        }

        public String unpack(String packed) {
            return new String(mix(Base64.getDecoder().decode(packed)), StandardCharsets.UTF_8);
        }
    };

    private StringHandlerFactory() {
    }

    public static StringHandler getDefaultStringHandler() {
        return DEFAULT;
    }

    private static byte[] mix(byte[] data) {
        final byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ i);
        }
        return out;
    }
}
