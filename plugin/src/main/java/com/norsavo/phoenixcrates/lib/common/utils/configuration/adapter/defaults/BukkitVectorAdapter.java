/*
 * Converts Bukkit Vectors to and from "x;y;z" text, reporting a wrong part count or a non-numeric
 * part as a WarningException.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

import org.bukkit.util.Vector;

/**
 * A vector written "x;y;z".
 */
public class BukkitVectorAdapter extends ConfigAdapter<Vector, String> {

    @Override
    public Vector deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        String value = String.valueOf(object).trim();
        String[] parts = value.split(";");
        // Exactly three parts are required, so "1;2" and "1;2;3;4" are rejected with the raw text
        // in the message; trailing separators are dropped by split first.
        if (parts.length != 3) throw new WarningException("Expected \"x;y;z\", founded \"" + value + "\"");
        try {
            // Each part is trimmed, so "1 ; 2.5 ; -3" reads as (1.0, 2.5, -3.0).
            return new Vector(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
        } catch (NumberFormatException e) {
            throw new WarningException("Expected numbers in \"" + value + "\"");
        }
    }

    @Override
    public String serialize(ConfigurationWriter writer, Vector object) {
        // Doubles are written with Java's default formatting, so (1, 2, 3) becomes "1.0;2.0;3.0".
        return object.getX() + ";" + object.getY() + ";" + object.getZ();
    }
}
