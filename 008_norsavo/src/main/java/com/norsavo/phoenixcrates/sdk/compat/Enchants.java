package com.norsavo.phoenixcrates.sdk.compat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

/**
 * Version-safe lookup of {@link Enchantment enchantments}.
 *
 * <p>Enchantments have been renamed across Bukkit versions. This helper also recognises old
 * names through a legacy map, so saved data using them still resolves.
 *
 * @see Names
 */
public final class Enchants {

    // Old enchantment names that may persist in saved configs, mapped to their current names.
    private static final Map<String, String> LEGACY = new HashMap<>();

    static {
        // Keys must be in the form Names.constant returns, because resolve looks them up using
        // that result.
        legacy("PROTECTION_ENVIRONMENTAL", "PROTECTION");
        legacy("PROTECTION_FIRE", "FIRE_PROTECTION");
        legacy("PROTECTION_FALL", "FEATHER_FALLING");
        legacy("PROTECTION_EXPLOSIONS", "BLAST_PROTECTION");
        legacy("PROTECTION_PROJECTILE", "PROJECTILE_PROTECTION");
        legacy("OXYGEN", "RESPIRATION");
        legacy("WATER_WORKER", "AQUA_AFFINITY");
        legacy("DAMAGE_ALL", "SHARPNESS");
        legacy("DAMAGE_UNDEAD", "SMITE");
        legacy("DAMAGE_ARTHROPODS", "BANE_OF_ARTHROPODS");
        legacy("LOOT_BONUS_MOBS", "LOOTING");
        legacy("DIG_SPEED", "EFFICIENCY");
        legacy("DURABILITY", "UNBREAKING");
        legacy("LOOT_BONUS_BLOCKS", "FORTUNE");
        legacy("ARROW_DAMAGE", "POWER");
        legacy("ARROW_KNOCKBACK", "PUNCH");
        legacy("ARROW_FIRE", "FLAME");
        legacy("ARROW_INFINITE", "INFINITY");
        legacy("LUCK", "LUCK_OF_THE_SEA");
        legacy("BINDING_CURSE", "BINDING_CURSE");
        legacy("CURSE_OF_BINDING", "BINDING_CURSE");
        legacy("CURSE_OF_VANISHING", "VANISHING_CURSE");
    }

    // Constants known under more than one name depending on the server version; each name is
    // tried when the other one is not registered.
    private static final Map<String, String[]> RENAMED = Names.groups(
            new String[][]{{"SWEEPING_EDGE", "SWEEPING"}}
    );

    private Enchants() {
        // Provides static utility methods for working with enchantments
    }

    /**
     * Returns the enchantment named by {@code input}, or empty if no such enchantment exists.
     * Legacy names resolve with a warning.
     *
     * @param input the enchantment name, accepting any format
     * @return the matching enchantment, or empty
     */
    public static Optional<Enchantment> match(String input) {
        // This differs from of() only in logging a warning when a legacy name is used.
        return Optional.ofNullable(resolve(input, true));
    }

    /**
     * Returns the enchantment named by {@code input}, or {@code null}.
     *
     * <p>Legacy names resolve silently through the rename map.
     *
     * @param input the enchantment name, accepting any format
     * @return the matching enchantment, or {@code null}
     */
    public static Enchantment of(String input) {
        return resolve(input, false);
    }

    /**
     * Returns {@code enchantment}'s canonical name in the current version's constant form, such
     * as {@code BLAST_PROTECTION}.
     *
     * @param enchantment the enchantment
     * @return its canonical constant-form name
     */
    public static String name(Enchantment enchantment) {
        return Names.constantOf(enchantment.getKey());
    }

    /**
     * Returns {@code enchantment}'s namespaced lowercase key, such as
     * {@code minecraft:blast_protection}.
     *
     * @param enchantment the enchantment
     * @return its {@code namespace:key} string
     */
    public static String key(Enchantment enchantment) {
        // Unlike name(), this keeps the registry key's own namespace and lowercase form.
        return enchantment.getKey().toString();
    }

    /**
     * Returns every enchantment available on this server.
     *
     * @return all enchantments, sorted by name
     */
    public static List<Enchantment> all() {
        List<Enchantment> all = new ArrayList<>();
        for (Enchantment enchantment : Registry.ENCHANTMENT) {
            all.add(enchantment);
        }
        // Sorted by constant-form name, not by registry order.
        all.sort(Comparator.comparing(Enchants::name));
        return all;
    }

    static Enchantment resolve(String input, boolean warnOnLegacy) {
        if (input == null) return null;
        String value = input.trim();
        // A key in a namespace other than minecraft: is looked up directly.
        if (value.indexOf(':') >= 0 && !value.regionMatches(true, 0, "minecraft:", 0, 10)) {
            NamespacedKey key = Names.key(value);
            return key == null ? null : Registry.ENCHANTMENT.get(key);
        }

        String constant = Names.constant(value);
        if (constant == null) return null;
        // This goes through current(), so rename groups are tried before the legacy map is
        // consulted.
        Enchantment found = current(constant);
        if (found != null) return found;

        // Only now fall back to the current name of a legacy one.
        String modern = LEGACY.get(constant);
        // The legacy target also goes through current(), so a target in a rename group resolves
        // under whichever of its names this version registers.
        Enchantment renamed = modern == null ? null : current(modern);
        if (renamed != null && warnOnLegacy) {
            Names.warnOldName("Enchantment", input, name(renamed));
        }
        return renamed;
    }

    // Tries the constant itself and then each other name in its rename group.
    private static Enchantment current(String constant) {
        Enchantment found = byConstant(constant);
        if (found != null) return found;
        // Only constants that are keys in RENAMED get alternates, and the first registered
        // candidate wins.
        String[] group = RENAMED.get(constant);
        if (group != null) {
            for (String candidate : group) {
                found = byConstant(candidate);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Enchantment byConstant(String constant) {
        NamespacedKey key = Names.key(constant);
        return key == null ? null : Registry.ENCHANTMENT.get(key);
    }

    private static void legacy(String legacy, String modern) {
        LEGACY.put(legacy, modern);
    }
}
