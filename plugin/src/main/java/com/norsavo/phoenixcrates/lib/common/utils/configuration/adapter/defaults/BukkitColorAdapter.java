/*
 * Converts a Bukkit Color to and from config text, handing parsing to ColorText so the colour
 * adapters accept the same input forms.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

import org.bukkit.Color;

/**
 * A Bukkit colour written "r, g, b"; "#RRGGBB" is read too.
 */
public class BukkitColorAdapter extends ConfigAdapter<Color, String> {

    @Override
    public Color deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        // ColorText returns three or four channels of 0-255; only the first three are used, so an
        // alpha value is read but dropped.
        int[] channels = ColorText.parse(object);
        return Color.fromRGB(channels[0], channels[1], channels[2]);
    }

    @Override
    public String serialize(ConfigurationWriter writer, Color object) {
        // Always writes the comma form, so "#FF8000" read in comes back out as "255, 128, 0".
        return object.getRed() + ", " + object.getGreen() + ", " + object.getBlue();
    }
}
