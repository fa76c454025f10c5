package com.norsavo.phoenixcrates.limbo.hooks.modelengine;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.MegApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Picks the ModelEngine adapter for the installed ModelEngine release and keeps it: 3.x uses
 * v3_1_4, 4.0.0 to 4.0.7 use v4_0_3, 4.0.8 uses v4_0_8 and anything newer v4_0_9. The adapter is
 * registered as a listener of the given plugin, so ModelEngine's events reach the plugin as the
 * version-neutral events.
 */
public final class ModelEngine {

    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");
    private static MegApi API;

    private ModelEngine() {
    }

    /**
     * Throws ClassNotFoundException when ModelEngine is not installed.
     */
    public static void initialize(JavaPlugin plugin) throws ClassNotFoundException {
        Plugin modelEngine = Bukkit.getPluginManager().getPlugin("ModelEngine");
        if (modelEngine == null) {
            throw new ClassNotFoundException("ModelEngine is not installed");
        }
        release();
        API = create(modelEngine.getDescription().getVersion(), plugin);
        Bukkit.getPluginManager().registerEvents(API, plugin);
    }

    /**
     * "R4.0.9", "4.0.9" and "4.0.9-SNAPSHOT" all read as 4.0.9; text without a version number
     * gets the newest adapter.
     */
    private static MegApi create(String version, JavaPlugin plugin) {
        Matcher matcher = VERSION.matcher(version == null ? "" : version);
        if (!matcher.find()) {
            return new com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.MegApiImpl();
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        int patch = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        if (major < 4) {
            return new com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.MegApiImpl(plugin);
        }
        if (major == 4 && minor == 0 && patch < 8) {
            return new com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.MegApiImpl();
        }
        if (major == 4 && minor == 0 && patch == 8) {
            return new com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_8.MegApiImpl();
        }
        return new com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.MegApiImpl();
    }

    /**
     * Throws IllegalArgumentException before initialize has run.
     */
    public static MegApi getApi() {
        Validate.isTrue(API != null, "ModelEngine adapter not initialized");
        return API;
    }

    /**
     * Stops passing ModelEngine's events on and forgets the adapter.
     */
    public static void release() {
        if (API != null) {
            HandlerList.unregisterAll(API);
            API = null;
        }
    }
}
