/*
 * Resolves a world by name from the worlds the server has loaded, and writes a world back as its
 * name.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * A world written by its name; a world the server has not loaded is a warning.
 */
public class BukkitWorldAdapter extends ConfigAdapter<World, String> {

    @Override
    public World deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        World world = Bukkit.getWorld(String.valueOf(object).trim());
        // Bukkit.getWorld returns null for an unknown or unloaded name; the message quotes the
        // untrimmed input.
        if (world == null) throw new WarningException("Unknown world \"" + object + "\"");
        return world;
    }

    @Override
    public String serialize(ConfigurationWriter writer, World object) {
        // The written name is the text the reader looks up, so a loaded world reads back as the
        // same world.
        return object.getName();
    }
}
