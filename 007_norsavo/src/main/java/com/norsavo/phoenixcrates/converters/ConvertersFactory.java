/*
 * Static, case-insensitive registry of crate-plugin converters keyed by lowercased plugin name.
 * The static block fills it with three converters when the class first loads, and each of their
 * constructors looks up its plugin at that moment.
 */
package com.norsavo.phoenixcrates.converters;

import com.norsavo.phoenixcrates.converters.impl.CrazyCratesConverter;
import com.norsavo.phoenixcrates.converters.impl.CustomCratesConverter;
import com.norsavo.phoenixcrates.converters.impl.ExcellentCratesConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertersFactory {
    private static final Map<String, Converter> BY_ID = new HashMap<>();

    static {
        registerConverter(new CrazyCratesConverter());
        registerConverter(new CustomCratesConverter());
        registerConverter(new ExcellentCratesConverter());
    }

    public static void registerConverter(Converter converter) {
        // Keys are lowercased, so a second converter with the same name in any letter case
        // replaces the first.
        BY_ID.put(converter.getPluginName().toLowerCase(), converter);
    }

    public static void unregisterConverter(String pluginName) {
        BY_ID.remove(pluginName.toLowerCase());
    }

    public static Converter getById(String pluginName) {
        // Lookup is case-insensitive and yields null when no converter has that name.
        return BY_ID.get(pluginName.toLowerCase());
    }

    public static List<Converter> values() {
        // Returns a fresh list copy in HashMap order, not in registration order.
        return new ArrayList<>(BY_ID.values());
    }
}
