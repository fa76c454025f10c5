/*
 * Static bridge to PlaceholderAPI. initialize stores the plugin and registers a new expansion,
 * setPlaceholders substitutes a player's placeholders in text, and release unregisters the
 * expansion and clears both fields. Every call shares the two static fields. initialize must
 * therefore run before setPlaceholders or release, which otherwise fail their isHooked check with
 * an IllegalArgumentException.
 */
package com.norsavo.phoenixcrates.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.hooks.placeholders.PlaceholdersExpansion;

import lombok.NonNull;

import me.clip.placeholderapi.PlaceholderAPI;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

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

        // Unregisters only while the PlaceholderAPI plugin is still loaded, but the fields are
        // cleared either way.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)
            EXPANSION.unregister();

        EXPANSION = null;
        PLUGIN = null;
    }

    public static String setPlaceholders(@NonNull String text, @NonNull Player player) {

        Validate.isTrue(isHooked(), "Placeholder not found or initialized.");

        if (player != null && PLUGIN.isPapiInstalled())
            text = PlaceholderAPI.setPlaceholders(player, text);

        return text;
    }

    public static boolean isHooked() {
        return PLUGIN != null && PLUGIN.isPapiInstalled();
    }

}
