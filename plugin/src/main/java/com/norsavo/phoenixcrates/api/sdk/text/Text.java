package com.norsavo.phoenixcrates.api.sdk.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A piece of item text (a name or a lore line) in its legacy form, with section-sign colour codes.
 */
public final class Text {

    private static final Text EMPTY = new Text("");

    private final String legacy;

    private Text(String legacy) {
        this.legacy = legacy == null ? "" : legacy;
    }

    /**
     * Text from a legacy string; null gives the empty text.
     */
    public static Text plain(String text) {
        return text == null || text.isEmpty() ? EMPTY : new Text(text);
    }

    /**
     * One text per line.
     */
    public static List<Text> plain(List<String> lines) {
        List<Text> texts = new ArrayList<>();
        if (lines != null) for (String line : lines) texts.add(plain(line));
        return texts;
    }

    public static Text empty() {
        return EMPTY;
    }

    /**
     * The text as a legacy string, colour codes included.
     */
    public String toPlainText() {
        return legacy;
    }

    public boolean isEmpty() {
        return legacy.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Text && Objects.equals(legacy, ((Text) other).legacy);
    }

    @Override
    public int hashCode() {
        return legacy.hashCode();
    }

    @Override
    public String toString() {
        return legacy;
    }
}
