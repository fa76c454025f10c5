package com.norsavo.phoenixcrates.sdk.platforms.server.internal;

import java.util.regex.Pattern;

/**
 * Tells MiniMessage text from legacy colour-code text.
 */
public final class MiniMessageCheck {

    private static final Pattern LEGACY = Pattern.compile("[&§][0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);

    private MiniMessageCheck() {
    }

    /**
     * True when MiniMessage can read the text: it has no legacy "&" or section-sign codes.
     */
    public static boolean isSyntaxCompatible(String text) {
        return text != null && !LEGACY.matcher(text).find();
    }
}
