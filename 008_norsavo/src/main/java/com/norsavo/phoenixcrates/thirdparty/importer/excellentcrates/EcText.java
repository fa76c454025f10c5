/*
 * Supplies ExcellentCrates-specific text conversion on top of MiniText. A static initializer fills
 * a name-to-color table, mostly hex values prefixed with '&' and a few names with classic '&'
 * codes. It then builds the single shared converter from that table. The static methods delegate
 * to the converter, while command and hologramLine rewrite source placeholders into the Phoenix
 * ones.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MiniText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ExcellentCrates-specific wrappers over the shared MiniText converter: the source's named
 * color tags, command conversion and hologram lines.
 */
public final class EcText {

    private static final Map<String, String> COLORS = new HashMap<>();
    private static final MiniText CONVERTER;

    private EcText() {
    }

    /**
     * Stores every alias under the same value, so "gray" and "grey" both map to '&' followed by
     * the same hex string.
     */
    private static void color(String hex, String... names) {
        for (String name : names) {
            COLORS.put(name, "&" + hex);
        }
    }

    static {
        // named colors and their hex values
        color("#000000", "black");
        color("#ffffff", "white");
        color("#aaa8a8", "gray", "grey");
        color("#74ea31", "green");
        color("#ead931", "yellow");
        color("#ea9631", "orange");
        color("#ea3131", "red");
        color("#3196ea", "blue");
        color("#31eace", "cyan");
        color("#bd31ea", "purple");
        color("#ea31b2", "pink");
        color("#6c6c62", "dgray", "dark_gray", "dark_grey");
        color("#d4d9d8", "lgray", "light_gray", "soft_gray");
        color("#91f251", "lgreen", "light_green", "soft_green");
        color("#ffeea2", "lyellow", "light_yellow", "soft_yellow");
        color("#fdba5e", "lorange", "light_orange", "soft_orange");
        color("#fd5e5e", "lred", "light_red", "soft_red");
        color("#5e9dfd", "lblue", "light_blue", "soft_blue");
        color("#5edefd", "lcyan", "light_cyan", "soft_aqua");
        color("#e39fff", "lpurple", "light_purple", "soft_purple");
        color("#fd8ddb", "lpink", "light_pink", "soft_pink");
        // remaining names map to legacy color codes
        COLORS.put("dark_red", "&4");
        COLORS.put("dark_green", "&2");
        COLORS.put("dark_blue", "&1");
        COLORS.put("dark_yellow", "&6");
        COLORS.put("gold", "&6");
        COLORS.put("dark_aqua", "&3");
        COLORS.put("dark_purple", "&5");
        COLORS.put("aqua", "&b");
        // Created after every put, so the table is complete when the converter receives it.
        CONVERTER = new MiniText(COLORS);
    }

    public static List<String> toLegacy(List<String> lines) {
        return CONVERTER.toLegacy(lines);
    }

    public static String toLegacy(String text) {
        return CONVERTER.toLegacy(text);
    }

    public static boolean hasUnsupportedTags(String text) {
        return CONVERTER.hasUnsupportedTags(text);
    }

    /**
     * Converts an ExcellentCrates command: strips the {@code [CONSOLE]} marker, marks player
     * commands with a leading '*', drops an optional leading '/', and fills the crate and
     * reward placeholders.
     */
    public static String command(String raw, String crateId, String crateName,
                                 String rewardId, String rewardName) {
        // The [CONSOLE] marker is removed wherever it appears, then the text is trimmed so the
        // prefix checks see its start.
        String command = raw.replace("[CONSOLE]", "").trim();
        boolean asPlayer = false;
        // Both prefixes match regardless of case. For example, "player: /say %player_name% won
        // %crate_name%" with crate name Vote becomes "*say %player% won Vote".
        if (command.regionMatches(true, 0, "player:", 0, 7)) {
            asPlayer = true;
            command = command.substring(7).trim();
        } else if (command.regionMatches(true, 0, "[PLAYER]", 0, 8)) {
            asPlayer = true;
            command = command.substring(8).trim();
        }
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        // String.replace throws on a null replacement, so all four id and name arguments must be
        // non-null.
        command = command
                .replace("%player_name%", "%player%")
                .replace("%crate_id%", crateId)
                .replace("%crate_name%", crateName)
                .replace("%reward_id%", rewardId)
                .replace("%reward_name%", rewardName);
        return asPlayer ? "*" + command : command;
    }

    public static boolean hasSourcePlaceholders(String text) {
        // Null gives false. The check looks for the start of any source placeholder family, not
        // for one complete placeholder.
        return text != null && (text.contains("%crate_") || text.contains("%reward_")
                || text.contains("%rarity_") || text.contains("%excellentcrates_"));
    }

    // Converts a hologram line and maps %crate_name% to %name%.
    public static String hologramLine(String line) {
        return toLegacy(line).replace("%crate_name%", "%name%");
    }
}
