/*
 * Holds the plugin and a registered PlaceholdersExpansion in static fields so text can be run
 * through PlaceholderAPI for a player. initialize() registers the expansion, release() unregisters
 * it and clears both fields, and the other calls require isHooked(), which needs an initialized
 * hook and an installed PlaceholderAPI.
 */
package com.norsavo.phoenixcrates.limbo.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.limbo.hooks.placeholders.PlaceholdersExpansion;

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
        PlaceholderHook.PLUGIN = plugin;
        EXPANSION = new PlaceholdersExpansion(plugin);
        EXPANSION.register();
    }

    public static void release() {
        Validate.isTrue(isHooked(), "Placeholder not found or initialized.");

        // Unregisters only while the PlaceholderAPI plugin is still loaded, but clears the fields
        // either way.
        if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            EXPANSION.unregister();
        }

        EXPANSION = null;
        PLUGIN = null;
    }

    public static String setPlaceholders(@NonNull String text, @NonNull Player player) {
        Validate.isTrue(isHooked(), "Placeholder not found or initialized.");

        if (player != null && PLUGIN.isPapiInstalled()) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        return text;
    }

    public static boolean isHooked() {
        return PLUGIN != null && PLUGIN.isPapiInstalled();
    }
}
