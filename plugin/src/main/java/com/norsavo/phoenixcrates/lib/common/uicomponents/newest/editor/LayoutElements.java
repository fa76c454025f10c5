package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor;

import java.util.Locale;

/**
 * Text helpers for the layout editor's labels.
 */
public final class LayoutElements {

    private LayoutElements() {
    }

    /**
     * A file or item key as a title: "crate_preview" and "crate-preview" both give "Crate Preview".
     */
    public static String humanize(String key) {
        StringBuilder out = new StringBuilder();
        for (String word : key.split("[_\\-\\s]+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }
}
