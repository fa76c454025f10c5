package com.norsavo.phoenixcrates.sdk.compat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;

/**
 * Name forms shared by the compat lookups: the constant form ("FIRE_PROTECTION") and registry
 * keys ("minecraft:fire_protection").
 */
final class Names {

    private static final Pattern CONSTANT = Pattern.compile("[A-Z0-9_]+");
    private static final Pattern KEY_PART = Pattern.compile("[a-z0-9_.\\-/]+");
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private Names() {
    }

    /**
     * The constant form of a name: "fire protection", "Fire-Protection" and
     * "minecraft:fire_protection" give "FIRE_PROTECTION". Blank or otherwise invalid input gives
     * null.
     */
    static String constant(String input) {
        if (input == null) return null;
        String value = input.trim();
        if (value.regionMatches(true, 0, "minecraft:", 0, 10)) value = value.substring(10);
        value = value.replace(' ', '_').replace('-', '_').replace('.', '_').toUpperCase(Locale.ROOT);
        return value.isEmpty() || !CONSTANT.matcher(value).matches() ? null : value;
    }

    /**
     * The registry key of a constant ("FIRE_PROTECTION" gives minecraft:fire_protection) or of a
     * namespaced name ("myplugin:gem"); null when it is not a valid key.
     */
    static NamespacedKey key(String input) {
        if (input == null) return null;
        String value = input.trim();
        int colon = value.indexOf(':');
        String namespace = colon < 0 ? NamespacedKey.MINECRAFT : value.substring(0, colon).toLowerCase(Locale.ROOT);
        String key = (colon < 0 ? value : value.substring(colon + 1)).toLowerCase(Locale.ROOT);
        if (namespace.isEmpty() || key.isEmpty() || !KEY_PART.matcher(namespace).matches() || !KEY_PART.matcher(key).matches()) return null;
        return new NamespacedKey(namespace, key);
    }

    /**
     * The constant form of a registry key: minecraft:fire_protection gives "FIRE_PROTECTION".
     */
    static String constantOf(NamespacedKey key) {
        return key.getKey().replace('.', '_').toUpperCase(Locale.ROOT);
    }

    /**
     * Each name of a group mapped to the other names of its group.
     */
    static Map<String, String[]> groups(String[][] groups) {
        Map<String, String[]> map = new HashMap<>();
        for (String[] group : groups) {
            for (String name : group) {
                String[] others = new String[group.length - 1];
                int i = 0;
                for (String other : group) if (!other.equals(name)) others[i++] = other;
                map.put(name, others);
            }
        }
        return map;
    }

    static Logger logger() {
        return Bukkit.getLogger();
    }

    /**
     * Warns once per old name that it was read as its current name.
     */
    static void warnOldName(String kind, String input, String current) {
        if (WARNED.add(kind + ":" + input)) {
            logger().warning(kind + " \"" + input + "\" is an old name, read as \"" + current + "\". Update it in your files.");
        }
    }
}
