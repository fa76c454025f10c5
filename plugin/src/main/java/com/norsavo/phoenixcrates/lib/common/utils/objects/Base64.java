package com.norsavo.phoenixcrates.lib.common.utils.objects;

import java.util.regex.Pattern;

/**
 * Checks on Base64 text (skull textures are stored Base64-encoded).
 */
public final class Base64 {

    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/]+={0,2}$");

    private Base64() {
    }

    /**
     * Whether the text is well-formed Base64: the Base64 alphabet, padded to a multiple of four,
     * and decodable. Null and empty text are not.
     */
    public static boolean isValid(String text) {
        if (text == null || text.isEmpty() || text.length() % 4 != 0 || !BASE64.matcher(text).matches()) return false;
        try {
            java.util.Base64.getDecoder().decode(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
