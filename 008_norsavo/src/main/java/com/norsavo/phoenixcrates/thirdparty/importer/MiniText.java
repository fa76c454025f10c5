/*
 * Converts MiniMessage-style markup into ampersand-coded text. A regex finds each tag, and each
 * supported opening tag emits a code. Open tags are kept on a stack, so a closing tag can reset
 * and then re-apply the styles that are still open. Color names come from the map given to the
 * constructor, decorations come from a fixed table, and hex colors become &#rrggbb. A final pass
 * also rewrites bare #rrggbb found in the text. toPlain and hasUnsupportedTags use the same tag
 * scan and mapping.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A standalone subset of MiniMessage, converting its styling tags into ampersand text.
 *
 * <p>Hex is emitted in the {@code &#rrggbb} form. Tags that cannot be mapped are dropped
 * from the output and can be detected beforehand via {@link #hasUnsupportedTags(String)}.</p>
 */
public final class MiniText {

    /**
     * Group 1 is "/" for a closer and empty otherwise. Group 2 is the body, which may carry
     * ':'-separated arguments, e.g. "<color:#ff0000>" gives the body "color:#ff0000".
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([!#a-zA-Z_][^<>]*)>");
    /**
     * The lookbehind skips a '#' preceded by '&', '<', ':' or '#', so "&#ff0000" already emitted
     * is left alone. "sky #ABCDEF" becomes "sky &#ABCDEF", and the digits keep their case.
     */
    private static final Pattern RAW_HEX = Pattern.compile("(?i)(?<![&<:#])#([0-9a-f]{6})");
    /**
     * Used with matches(), so the whole trimmed value must be six hex digits with an optional
     * leading '#'.
     */
    private static final Pattern HEX_VALUE = Pattern.compile("(?i)#?([0-9a-f]{6})");
    /** A styling code already present in ampersand text (legacy character or hex marker). */
    private static final Pattern LEGACY_CODE = Pattern.compile("(?i)&(#[0-9a-f]{6}|[0-9a-fk-or])");

    /** Decorations with a direct character, keyed by tag name and aliases. */
    private static final Map<String, String> DECORATIONS = new HashMap<>();

    static {
        DECORATIONS.put("b", "&l");
        DECORATIONS.put("bold", "&l");
        DECORATIONS.put("i", "&o");
        DECORATIONS.put("italic", "&o");
        DECORATIONS.put("em", "&o");
        DECORATIONS.put("u", "&n");
        DECORATIONS.put("underlined", "&n");
        DECORATIONS.put("st", "&m");
        DECORATIONS.put("strikethrough", "&m");
        DECORATIONS.put("obf", "&k");
        DECORATIONS.put("obfuscated", "&k");
    }

    /**
     * Lookups use lowercased tag names, so only lowercase keys in this map can ever match.
     */
    private final Map<String, String> colors;

    public MiniText(Map<String, String> colors) {
        this.colors = Collections.unmodifiableMap(new HashMap<>(colors));
    }

    /** The sixteen named legacy colors. */
    public static Map<String, String> standardColors() {
        // Builds a new mutable map on each call, so callers can add names before passing it to the
        // constructor.
        Map<String, String> colors = new HashMap<>();
        colors.put("black", "&0");
        colors.put("dark_blue", "&1");
        colors.put("dark_green", "&2");
        colors.put("dark_aqua", "&3");
        colors.put("dark_red", "&4");
        colors.put("dark_purple", "&5");
        colors.put("gold", "&6");
        colors.put("gray", "&7");
        colors.put("grey", "&7");
        colors.put("dark_gray", "&8");
        colors.put("dark_grey", "&8");
        colors.put("blue", "&9");
        colors.put("green", "&a");
        colors.put("aqua", "&b");
        colors.put("red", "&c");
        colors.put("light_purple", "&d");
        colors.put("yellow", "&e");
        colors.put("white", "&f");
        return colors;
    }

    public List<String> toLegacy(List<String> lines) {
        List<String> converted = new java.util.ArrayList<>(lines.size());
        for (String line : lines) {
            converted.add(toLegacy(line));
        }
        return converted;
    }

    public String toLegacy(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        /* Opened tags with the code that restores them, for correct closing behaviour. */
        Deque<String[]> stack = new ArrayDeque<>();
        Matcher matcher = TAG.matcher(text);
        int last = 0;
        while (matcher.find()) {
            output.append(text, last, matcher.start());
            last = matcher.end();
            boolean closing = !matcher.group(1).isEmpty();
            String body = matcher.group(2).trim();
            String name = tagName(body);
            if (closing) {
                // Example: "<red>a<bold>b</bold>c" gives "&ca&lb&r&cc". Here </bold> pops bold,
                // emits a reset and re-applies the red that is still open.
                if (closeTag(stack, name)) {
                    output.append("&r");
                    /* Reopen the survivors (bottom to top) on top of the reset-all code. */
                    Iterator<String[]> outer = stack.descendingIterator();
                    while (outer.hasNext()) {
                        output.append(outer.next()[1]);
                    }
                }
                // A closer with no matching open tag is removed from the output with nothing in
                // its place.
                continue;
            }
            if (name.equals("r") || name.equals("reset")) {
                // Clearing the stack means closers for tags opened before the reset are later
                // ignored.
                stack.clear();
                output.append("&r");
                continue;
            }
            if (name.equals("br") || name.equals("newline")) {
                // Output is one line, so a line break becomes a space.
                output.append(' ');
                continue;
            }
            String code = openingCode(name, body);
            // A tag with no code is dropped and not pushed, so its closer later finds no match and
            // is dropped too.
            if (code != null) {
                stack.push(new String[]{name, code});
                output.append(code);
            }
        }
        output.append(text.substring(last));
        // The hex rewrite runs on the whole converted output, including plain text between tags.
        return RAW_HEX.matcher(output.toString()).replaceAll("&#$1");
    }

    /** The text with all styling removed. */
    public String toPlain(String text) {
        // Example: "<bold>Hi</bold>" converts to "&lHi&r", and stripping the codes leaves "Hi".
        return text == null ? null : LEGACY_CODE.matcher(toLegacy(text)).replaceAll("");
    }

    /** Whether the text contains opening tags the converter cannot map. */
    public boolean hasUnsupportedTags(String text) {
        if (text == null) {
            return false;
        }
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            String body = matcher.group(2).trim();
            String name = tagName(body);
            // Closers, reset, newline, mappable tags and names starting with '!' are not reported.
            // The first other opening tag makes the answer true.
            if (!matcher.group(1).isEmpty() || name.equals("r") || name.equals("reset") || name.equals("br")
                    || name.equals("newline") || openingCode(name, body) != null || name.startsWith("!")) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** Closes the given tag and everything opened after it; unmatched closers are ignored. */
    private static boolean closeTag(Deque<String[]> stack, String name) {
        // Searches the stack before popping, so an unmatched closer leaves the stack untouched.
        boolean found = false;
        for (String[] entry : stack) {
            if (entry[0].equals(name)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        // Pops down to and including the most recent entry with this name, which also closes every
        // tag opened after it.
        while (!stack.isEmpty() && !stack.pop()[0].equals(name)) {
            /* Intermediate tags are closed implicitly. */
        }
        return true;
    }

    private static String tagName(String body) {
        // Example: "color:Red" gives "color", and "#FF8800" gives "#ff8800". Only the name is
        // lowercased, not the arguments.
        int separator = body.indexOf(':');
        return (separator < 0 ? body : body.substring(0, separator)).toLowerCase(Locale.ROOT);
    }

    private String openingCode(String name, String body) {
        if (name.startsWith("#")) {
            // "<#FF8800>" becomes "&#ff8800". A name that isn't exactly six hex digits gives null,
            // so the tag is dropped.
            return hex(name);
        }
        if (name.equals("c") || name.equals("color") || name.equals("colour") || name.equals("gradient")) {
            int separator = body.indexOf(':');
            if (separator < 0) {
                return null;
            }
            String argument = body.substring(separator + 1);
            int next = argument.indexOf(':');
            // Only the first argument is used, so "<gradient:#ff0000:#0000ff>" yields "&#ff0000".
            // A named argument such as "Red" is lowercased before the color lookup.
            String first = next < 0 ? argument : argument.substring(0, next);
            String hex = hex(first);
            return hex != null ? hex : colors.get(first.toLowerCase(Locale.ROOT));
        }
        // Named colors are checked before decorations, so a color key that equals a decoration
        // name wins.
        String color = colors.get(name);
        if (color != null) {
            return color;
        }
        return DECORATIONS.get(name);
    }

    private static String hex(String value) {
        Matcher matcher = HEX_VALUE.matcher(value.trim());
        return matcher.matches() ? "&#" + matcher.group(1).toLowerCase(Locale.ROOT) : null;
    }
}
