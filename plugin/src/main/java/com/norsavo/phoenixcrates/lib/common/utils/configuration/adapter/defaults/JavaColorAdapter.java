/*
 * Converts java.awt.Color to and from comma text using ColorText, writing an alpha channel only
 * when the colour is not fully opaque.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.awt.Color;
import java.lang.reflect.Type;

/**
 * A colour written "r, g, b" or "r, g, b, a" (0-255 each); "#RRGGBB" is read too.
 */
public class JavaColorAdapter extends ConfigAdapter<Color, String> {

    @Override
    public Color deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        int[] channels = ColorText.parse(object);
        // Three channels use the RGB constructor, which sets alpha to 255.
        return channels.length == 4 ? new Color(channels[0], channels[1], channels[2], channels[3]) : new Color(channels[0], channels[1], channels[2]);
    }

    @Override
    public String serialize(ConfigurationWriter writer, Color object) {
        String rgb = object.getRed() + ", " + object.getGreen() + ", " + object.getBlue();
        // Alpha is left out at 255, so an opaque colour read as "r, g, b" is written back the
        // same, while Color(10, 20, 30, 128) writes "10, 20, 30, 128".
        return object.getAlpha() == 255 ? rgb : rgb + ", " + object.getAlpha();
    }
}
