/*
 * Converts MiniMessage text to section-sign text in two passes: legacyToTags first rewrites any
 * legacy "&" or "§" codes into matching MiniMessage tags, then MiniMessage parses the all-tag
 * string and the Adventure legacy serializer writes the resulting component back out with "§"
 * codes. Rewriting the legacy codes first keeps them from reaching MiniMessage as raw characters
 * it does not read as formatting.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns rich text (MiniMessage tags, possibly mixed with legacy colour codes) into legacy
 * section-sign text.
 */
public final class RichTextConverter {

    /**
     * Matches a whole hex colour such as "&x&f&f&0&0&0&0"; group 1 holds the six code-prefixed
     * digits, which legacyToTags strips to give "<#ff0000>".
     */
    private static final Pattern HEX = Pattern.compile("[&§]x((?:[&§][0-9a-fA-F]){6})");
    private static final Pattern CODE = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String[] COLORS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold",
            "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};
    /**
     * Hex colours are written back in the repeated form "§x§f§f§0§0§0§0", the same shape HEX
     * reads.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private RichTextConverter() {
    }

    /**
     * "&lt;red&gt;Hi" gives "§cHi"; legacy codes in the text are kept. Text without tags is
     * returned as it is.
     */
    public static String toLegacyText(String text) {
        // With no '<' there is no tag to parse, so the text is not sent through MiniMessage at
        // all.
        if (text == null || text.indexOf('<') < 0) return text;
        return LEGACY.serialize(MiniMessage.miniMessage().deserialize(legacyToTags(text)));
    }

    private static String legacyToTags(String text) {
        Matcher hex = HEX.matcher(text);
        StringBuilder withHex = new StringBuilder();
        // Hex runs are replaced before single codes; otherwise CODE would turn each "&f" digit of
        // "&x&f&f…" into a separate colour tag.
        while (hex.find()) {
            hex.appendReplacement(withHex, "<#" + hex.group(1).replaceAll("[&§]", "") + ">");
        }
        hex.appendTail(withHex);
        Matcher code = CODE.matcher(withHex.toString());
        StringBuilder result = new StringBuilder();
        while (code.find()) {
            // Case is folded so "&C" and "&c" both give "<red>"; quoteReplacement keeps
            // appendReplacement from reading any "$" or "\" in the replacement as group syntax.
            code.appendReplacement(result, Matcher.quoteReplacement(tag(Character.toLowerCase(code.group(1).charAt(0)))));
        }
        code.appendTail(result);
        return result.toString();
    }

    private static String tag(char code) {
        // The code's position picks the colour name: 'c' is at index 12, and COLORS[12] is "red",
        // giving "<red>".
        int color = "0123456789abcdef".indexOf(code);
        if (color >= 0) return "<" + COLORS[color] + ">";
        switch (code) {
            case 'k': return "<obfuscated>";
            case 'l': return "<bold>";
            case 'm': return "<strikethrough>";
            case 'n': return "<underlined>";
            case 'o': return "<italic>";
            // Only 'r' gets here, since CODE admits no other letter beyond those handled above.
            default: return "<reset>";
        }
    }
}
