package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers for names shown to players.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * "DIAMOND_SWORD", "diamond-sword" or an enum constant give "Diamond Sword". Null gives "".
     */
    public static String humanize(Object value) {
        if (value == null) return "";
        String text = (value instanceof Enum<?> ? ((Enum<?>) value).name() : value.toString()).replace('_', ' ').replace('-', ' ').trim();
        StringBuilder builder = new StringBuilder();
        for (String word : text.split(" +")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(capitalize(word.toLowerCase(Locale.ENGLISH)));
        }
        return builder.toString();
    }

    /**
     * The first letter upper-cased: "crate" gives "Crate".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * "openingAnimation" gives "Opening Animation".
     */
    public static String camelCaseToCapitalize(String text) {
        if (text == null) return null;
        return capitalize(text.replaceAll("([a-z0-9])([A-Z])", "$1 $2"));
    }

    /**
     * Whether the text is a whole number that fits an int ("-3" is, "2.5" is not).
     */
    public static boolean isInteger(String text) {
        if (text == null || text.isEmpty()) return false;
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A new identifier for a copy: "gold" gives "gold_copy", "gold_copy" gives "gold_copy_2",
     * "gold_copy_2" gives "gold_copy_3".
     */
    public static String duplicate(String identifier) {
        int index = identifier.lastIndexOf("_copy");
        if (index < 0) return identifier + "_copy";
        String suffix = identifier.substring(index + "_copy".length());
        if (suffix.isEmpty()) return identifier + "_2";
        if (suffix.startsWith("_") && isInteger(suffix.substring(1))) {
            return identifier.substring(0, index) + "_copy_" + (Integer.parseInt(suffix.substring(1)) + 1);
        }
        return identifier + "_copy";
    }

    /**
     * Splits text into lines of at most the given length, breaking between words; a word longer
     * than the length gets a line of its own. Colour codes carry over to the next line.
     */
    public static List<String> divideString(String text, int length) {
        List<String> lines = new ArrayList<>();
        if (text == null) return lines;
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > length) {
                lines.add(line.toString());
                line = new StringBuilder(lastColors(lines.get(lines.size() - 1)));
            }
            if (line.length() > 0 && !line.toString().equals(lastColors(line.toString()))) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    private static String lastColors(String text) {
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c == '§' || c == '&') {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if ("0123456789abcdef".indexOf(code) >= 0 || code == 'r') colors.setLength(0);
                if ("0123456789abcdefklmnor".indexOf(code) >= 0) colors.append(c).append(text.charAt(i + 1));
            }
        }
        return colors.toString();
    }
}
