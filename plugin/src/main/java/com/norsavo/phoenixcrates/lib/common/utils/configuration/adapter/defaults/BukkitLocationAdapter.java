/*
 * Reads and writes Bukkit Locations as semicolon-separated text, resolving the world by name among
 * the server's loaded worlds and turning every format problem into a WarningException that quotes
 * the offending text.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A location written "world;x;y;z" or "world;x;y;z;yaw;pitch".
 */
public class BukkitLocationAdapter extends ConfigAdapter<Location, String> {

    @Override
    public Location deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        String value = String.valueOf(object).trim();
        String[] parts = value.split(";");
        // Only four or six parts pass; split drops trailing empty parts, so "world;1;2;3;" still
        // counts as four.
        if (parts.length != 4 && parts.length != 6) throw new WarningException("Expected \"world;x;y;z[;yaw;pitch]\", founded \"" + value + "\"");
        World world = Bukkit.getWorld(parts[0].trim());
        // Bukkit.getWorld gives null for a world that is not loaded, so the world must exist when
        // the config is read.
        if (world == null) throw new WarningException("Unknown world \"" + parts[0] + "\"");
        try {
            double x = Double.parseDouble(parts[1].trim());
            double y = Double.parseDouble(parts[2].trim());
            double z = Double.parseDouble(parts[3].trim());
            // With four parts the four-coordinate Location constructor is used, leaving yaw and
            // pitch at zero.
            if (parts.length == 4) return new Location(world, x, y, z);
            return new Location(world, x, y, z, Float.parseFloat(parts[4].trim()), Float.parseFloat(parts[5].trim()));
        } catch (NumberFormatException e) {
            throw new WarningException("Expected numbers in \"" + value + "\"");
        }
    }

    @Override
    public String serialize(ConfigurationWriter writer, Location object) {
        String world = object.getWorld() == null ? "" : object.getWorld().getName();
        // Yaw and pitch are always written, so a location read from four parts is written back
        // with six, e.g. "world;1.0;64.0;-3.0;0.0;0.0".
        return world + ";" + object.getX() + ";" + object.getY() + ";" + object.getZ() + ";" + object.getYaw() + ";" + object.getPitch();
    }
}
