package com.norsavo.phoenixcrates.internal;

import com.norsavo.legacy.hooks.PlaceholderHook;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Fills in server-wide placeholders and, when a player is given and PlaceholderHook is hooked,
 * that player's external placeholders.
 */
@Deprecated
public class Placeholders {

    /**
     * Parse message adding others custom placeholders
     *
     * @param rawText not parsed message
     * @return parsed message
     */
    @Deprecated
    public static String setPlaceholders(String rawText) {
        // Online count, max players and version are read at call time. %player% is left unreplaced
        // here.
        String text = (String) Translations.r(rawText,
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get()
        );

        return text;
    }

    /**
     * Parse message adding others custom placeholders
     *
     * @param rawText not parsed message
     * @param player given to parse placeholders
     * @return parsed message
     */
    @Deprecated
    public static String setPlaceholders(String rawText, Player player) {
        // A null player falls back to the player-less version, so neither %player% nor hook
        // placeholders are filled.
        if (player == null) return setPlaceholders(rawText);

        String text = (String) Translations.r(rawText,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get()
        );
        if (PlaceholderHook.isHooked()) {
            // Color codes are translated after hook replacement, so codes that come back from the
            // hook are converted too.
            text = Colors.replaceColorCodes(PlaceholderHook.setPlaceholders(text, player));
        }

        return text;
    }

    /**
     * Parse message array adding others custom placeholders
     *
     * @param rawArray not parsed message array
     * @param player given to parse placeholders
     * @return parsed message array
     */
    @Deprecated
    public static String[] setPlaceholders(String[] rawArray, Player player) {

        // Unlike the String overload, this has no null check: the player must not be null.
        String[] array = Translations.r(rawArray,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get()
        );
        if (PlaceholderHook.isHooked()) {
            for (int i = 0; i < array.length; i++) {
                // Entries are replaced in place in the array returned by Translations.r.
                array[i] = Colors.replaceColorCodes(PlaceholderHook.setPlaceholders(array[i], player));
            }
        }
        return array;
    }

    /**
     * Parse message list adding others custom placeholders
     *
     * @param rawList not parsed message list
     * @param player given to parse placeholders
     * @return parsed message list
     */
    @Deprecated
    public static List<String> setPlaceholders(List<String> rawList, Player player) {

        // The player must not be null here either. Hook results are written back into the returned
        // list.
        List<String> list = (List<String>) Translations.r(rawList,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get()
        );
        if (PlaceholderHook.isHooked()) {
            for (int i = 0; i < list.size(); i++) {
                String text = list.get(i);
                text = Colors.replaceColorCodes(PlaceholderHook.setPlaceholders(text, player));
                list.set(i, text);
            }
        }
        return list;
    }

    private static PhoenixCrates getPlugin() {
        return PhoenixCrates.getLegacyInstance();
    }
}
