// Stand-in for the Bukkit API: legacy "§" colour and format codes.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0', 0x00), DARK_BLUE('1', 0x1), DARK_GREEN('2', 0x2), DARK_AQUA('3', 0x3), DARK_RED('4', 0x4),
    DARK_PURPLE('5', 0x5), GOLD('6', 0x6), GRAY('7', 0x7), DARK_GRAY('8', 0x8), BLUE('9', 0x9), GREEN('a', 0xA),
    AQUA('b', 0xB), RED('c', 0xC), LIGHT_PURPLE('d', 0xD), YELLOW('e', 0xE), WHITE('f', 0xF),
    MAGIC('k', 0x10, true), BOLD('l', 0x11, true), STRIKETHROUGH('m', 0x12, true), UNDERLINE('n', 0x13, true),
    ITALIC('o', 0x14, true), RESET('r', 0x15);

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
    private static final Map<Character, ChatColor> BY_CHAR = new HashMap<>();

    static {
        for (ChatColor color : values()) BY_CHAR.put(color.code, color);
    }

    private final char code;
    private final int intCode;
    private final boolean isFormat;
    private final String toString;

    ChatColor(char code, int intCode) {
        this(code, intCode, false);
    }

    ChatColor(char code, int intCode, boolean isFormat) {
        this.code = code;
        this.intCode = intCode;
        this.isFormat = isFormat;
        this.toString = new String(new char[]{COLOR_CHAR, code});
    }

    public net.md_5.bungee.api.ChatColor asBungee() {
        return net.md_5.bungee.api.ChatColor.getByChar(code);
    }

    public char getChar() {
        return code;
    }

    @Override
    public String toString() {
        return toString;
    }

    public boolean isFormat() {
        return isFormat;
    }

    public boolean isColor() {
        return !isFormat && this != RESET;
    }

    public static ChatColor getByChar(char code) {
        return BY_CHAR.get(Character.toLowerCase(code));
    }

    public static ChatColor getByChar(String code) {
        return code == null || code.isEmpty() ? null : getByChar(code.charAt(0));
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    /** Replaces altColorChar followed by a code character with the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /** The colour and format codes in effect at the end of the input. */
    public static String getLastColors(String input) {
        // No constant here has the code x, so a hex colour written as §x followed by six §-digit
        // pairs is skipped digit by digit; Spigot's getLastColors recognises such a sequence and
        // keeps it whole.
        StringBuilder result = new StringBuilder();
        int length = input.length();
        for (int index = length - 1; index > -1; index--) {
            char section = input.charAt(index);
            if (section == COLOR_CHAR && index < length - 1) {
                ChatColor color = getByChar(input.charAt(index + 1));
                if (color != null) {
                    result.insert(0, color);
                    if (color.isColor() || color == RESET) break;
                }
            }
        }
        return result.toString();
    }
}
