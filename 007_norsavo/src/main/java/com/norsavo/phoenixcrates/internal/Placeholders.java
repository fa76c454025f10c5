/*
 * Static helpers that fill text with the %player%, %online%, %max_online% and %plugin_version%
 * tokens through Translations.r. When the PlaceholderAPI hook is enabled, the result is then
 * passed through PlaceholderAPI and its colour codes are converted. Overloads that take a player
 * fall back to the versions without a player when it is null, and those leave %player% untouched.
 * Each call reads the plugin through its legacy instance and checks the hook anew.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Deprecated
public class Placeholders {

    @Deprecated
    public static String setPlaceholders(String rawText) {
        // Nothing runs through PlaceholderAPI here, so only the four built-in tokens are replaced
        // and any external placeholders stay as they are.
        return Translations.r(rawText,
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get());
    }

    @Deprecated
    public static String setPlaceholders(String rawText, Player player) {
        if (player == null)
            return setPlaceholders(rawText);

        String text = Translations.r(rawText,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get());

        // The colour codes are converted after PlaceholderAPI runs, so codes inside expanded
        // placeholder values are converted too.
        if (isPapiEnabled())
            text = Colors.replaceColorCodes(PlaceholderAPI.setPlaceholders(player, text));

        return text;
    }

    @Deprecated
    public static String[] setPlaceholders(String[] rawArray, Player player) {
        // This overload has no null fallback and calls player.getName() directly.
        final String[] array = Translations.r(rawArray,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get());

        // Each array slot is overwritten in place with its expanded text.
        if (isPapiEnabled())
            for (int i = 0; i < array.length; i++)
                array[i] = Colors.replaceColorCodes(PlaceholderAPI.setPlaceholders(player, array[i]));

        return array;
    }

    @Deprecated
    public static List<String> setPlaceholders(List<String> rawList) {
        final List<String> list = Translations.r(rawList,
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get());

        // PlaceholderAPI is given a null player, so only placeholders that need no player can
        // resolve. list.set needs the list returned by Translations.r to be modifiable.
        if (isPapiEnabled())
            for (int i = 0; i < list.size(); i++)
                list.set(i, Colors.replaceColorCodes(PlaceholderAPI.setPlaceholders(null, list.get(i))));

        return list;
    }

    @Deprecated
    public static List<String> setPlaceholders(List<String> rawList, Player player) {
        if (player == null)
            return setPlaceholders(rawList);

        final List<String> list = Translations.r(rawList,
                "%player%", player.getName(),
                "%online%", Bukkit.getServer().getOnlinePlayers().size(),
                "%max_online%", Bukkit.getServer().getMaxPlayers(),
                "%plugin_version%", getPlugin().getCurrentVersion().get());

        if (isPapiEnabled())
            for (int i = 0; i < list.size(); i++)
                list.set(i, Colors.replaceColorCodes(PlaceholderAPI.setPlaceholders(player, list.get(i))));

        return list;
    }

    private static boolean isPapiEnabled() {
        // The hook state is checked on every call, so enabling or disabling the hook takes effect
        // on the next call.
        return getPlugin().getHookRegistry().isHookEnabled(PlaceholderHookProvider.class);
    }

    private static PhoenixCrates getPlugin() {
        // Every helper reaches the plugin through this static legacy instance and does not take
        // one as a parameter.
        return PhoenixCrates.getLegacyInstance();
    }
}
