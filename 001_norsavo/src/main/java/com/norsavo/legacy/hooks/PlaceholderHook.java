/*
 * Holds a static plugin reference and a registered placeholder expansion so other code can expand
 * placeholder text for a player. initialize must run first. release and setPlaceholders fail
 * through Validate unless the plugin is set and reports PlaceholderAPI installed. release then
 * clears both fields, so later calls need initialize again.
 */
package com.norsavo.legacy.hooks;

import com.norsavo.legacy.hooks.placeholders.PlaceholdersExpansion;
import com.norsavo.phoenixcrates.PhoenixCrates;

import lombok.NonNull;

import me.clip.placeholderapi.PlaceholderAPI;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Deprecated
public class PlaceholderHook {

    private static PhoenixCrates PLUGIN;
    private static PlaceholdersExpansion EXPANSION;

    public static void initialize(PhoenixCrates plugin) {
        PLUGIN = plugin;
        EXPANSION = new PlaceholdersExpansion(plugin);
        EXPANSION.register();
    }


    public static void release() {
        Validate.isTrue(isHooked(), "Placeholder not found or initialized.");
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Unregistering is skipped when the PlaceholderAPI plugin is no longer loaded.
            EXPANSION.unregister();
        }

        EXPANSION = null;
        PLUGIN = null;
    }

    public static String setPlaceholders(@NonNull String text, @NonNull Player player) {
        Validate.isTrue(isHooked(), "Placeholder not found or initialized.");
        // When PlaceholderAPI is not installed, the text comes back unchanged.
        if (player != null) if (PLUGIN.isPapiInstalled())
            text = PlaceholderAPI.setPlaceholders(player, text);

        return text;
    }

    public static boolean isHooked() {
        return PLUGIN != null && PLUGIN.isPapiInstalled();
    }
}
