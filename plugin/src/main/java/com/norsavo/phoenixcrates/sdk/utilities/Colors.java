package com.norsavo.phoenixcrates.sdk.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colour codes in chat text.
 */
public final class Colors {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private Colors() {
    }

    /**
     * Turns "&a" style codes and "&#rrggbb" hex colours into section-sign codes. Null stays null.
     */
    public static String replaceColorCodes(String text) {
        if (text == null) return null;
        Matcher matcher = HEX.matcher(text);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : matcher.group(1).toCharArray()) hex.append('§').append(c);
            matcher.appendReplacement(builder, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(builder);
        return ChatColor.translateAlternateColorCodes('&', builder.toString());
    }

    /**
     * Each line with its colour codes replaced; null stays null.
     */
    public static String[] replaceColorCodes(String[] lines) {
        if (lines == null) return null;
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) result[i] = replaceColorCodes(lines[i]);
        return result;
    }

    /**
     * The text without any colour or format codes, "&" or section-sign ones.
     */
    public static String stripColor(String text) {
        if (text == null) return null;
        return ChatColor.stripColor(replaceColorCodes(text));
    }
}
