/*
 * Parses the colour text shared by the Bukkit and AWT colour adapters into an int array of
 * channels, raising WarningException for non-string, malformed or out-of-range input.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;

/**
 * Reads the colour forms of the colour adapters.
 */
final class ColorText {

    private ColorText() {
    }

    /**
     * "r, g, b", "r, g, b, a" or "#RRGGBB" as 3 or 4 channels of 0-255.
     */
    static int[] parse(Object object) throws WarningException {
        if (!(object instanceof String)) throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");
        String value = ((String) object).trim();
        try {
            // The hex form needs exactly seven characters; any other "#" text falls through to the
            // comma split and fails there as a single part.
            if (value.startsWith("#") && value.length() == 7) {
                int rgb = Integer.parseInt(value.substring(1), 16);
                // The 24-bit value is split by shifting and masking, e.g. "#FF8000" gives 0xFF8000
                // and channels 255, 128, 0.
                return new int[]{(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
            }
            String[] parts = value.split(",");
            if (parts.length != 3 && parts.length != 4) throw new WarningException("Expected \"r, g, b\", founded \"" + value + "\"");
            int[] channels = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                channels[i] = Integer.parseInt(parts[i].trim());
                // Each decimal channel is range-checked, so "256, 0, 0" is a warning; this
                // WarningException passes straight out, as the catch below handles only
                // NumberFormatException.
                if (channels[i] < 0 || channels[i] > 255) throw new WarningException("Color channel out of range in \"" + value + "\"");
            }
            return channels;
        } catch (NumberFormatException e) {
            throw new WarningException("Expected \"r, g, b\", founded \"" + value + "\"");
        }
    }
}
