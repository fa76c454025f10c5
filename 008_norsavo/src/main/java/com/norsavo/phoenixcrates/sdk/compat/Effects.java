package com.norsavo.phoenixcrates.sdk.compat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.potion.PotionEffectType;

/**
 * Version-safe lookup of {@link PotionEffectType potion effect types}.
 *
 * @see Names
 */
public final class Effects {

    // Old effect names that may persist in saved configs, mapped to their current names.
    private static final Map<String, String> LEGACY = new HashMap<>();

    static {
        // Keys must be in the form Names.constant returns, because resolve looks them up using
        // that result.
        legacy("SLOW", "SLOWNESS");
        legacy("FAST_DIGGING", "HASTE");
        legacy("SLOW_DIGGING", "MINING_FATIGUE");
        legacy("INCREASE_DAMAGE", "STRENGTH");
        legacy("HEAL", "INSTANT_HEALTH");
        legacy("HARM", "INSTANT_DAMAGE");
        legacy("JUMP", "JUMP_BOOST");
        legacy("CONFUSION", "NAUSEA");
        legacy("DAMAGE_RESISTANCE", "RESISTANCE");
    }

    private Effects() {
        // Provides static utility methods for working with potion effect types
    }

    /**
     * Returns the effect type named by {@code input}, or empty if no such effect exists.
     * Legacy names resolve with a warning.
     *
     * @param input the effect name, accepting any format
     * @return the matching effect type, or empty
     */
    public static Optional<PotionEffectType> match(String input) {
        // This differs from of() only in logging a warning when a legacy name is used.
        return Optional.ofNullable(resolve(input, true));
    }

    /**
     * Returns the effect type named by {@code input}, or {@code null}. Legacy names resolve
     * silently.
     *
     * @param input the effect name, accepting any format
     * @return the matching effect type, or {@code null}
     */
    public static PotionEffectType of(String input) {
        return resolve(input, false);
    }

    /**
     * Returns {@code effect}'s canonical name in the current version's constant form, such as
     * {@code SPEED} or {@code INSTANT_HEALTH}.
     *
     * @param effect the effect type
     * @return its canonical constant-form name
     */
    public static String name(PotionEffectType effect) {
        return Names.constantOf(effect.getKey());
    }

    /**
     * Returns every effect type available on this server.
     *
     * @return all effect types, sorted by name
     */
    public static List<PotionEffectType> all() {
        List<PotionEffectType> all = new ArrayList<>();
        for (PotionEffectType effect : Registry.EFFECT) {
            all.add(effect);
        }
        // Sorted by constant-form name, not by registry order.
        all.sort(Comparator.comparing(Effects::name));
        return all;
    }

    static PotionEffectType resolve(String input, boolean warnOnLegacy) {
        if (input == null) return null;
        String value = input.trim();
        // A key in a namespace other than minecraft: is looked up directly.
        if (value.indexOf(':') >= 0 && !value.regionMatches(true, 0, "minecraft:", 0, 10)) {
            NamespacedKey key = Names.key(value);
            return key == null ? null : Registry.EFFECT.get(key);
        }

        String constant = Names.constant(value);
        // Input Names.constant rejects yields null without any registry lookup.
        if (constant == null) return null;
        PotionEffectType effect = byConstant(constant);
        // The current name always wins; the legacy map is only consulted on a miss.
        if (effect != null) return effect;

        // Fall back to the current name of a legacy one.
        String modern = LEGACY.get(constant);
        PotionEffectType renamed = modern == null ? null : byConstant(modern);
        if (renamed != null && warnOnLegacy) {
            // The warning reports the raw input next to the current name it mapped to.
            Names.warnOldName("Potion effect", input, name(renamed));
        }
        return renamed;
    }

    private static PotionEffectType byConstant(String constant) {
        NamespacedKey key = Names.key(constant);
        return key == null ? null : Registry.EFFECT.get(key);
    }

    private static void legacy(String legacy, String modern) {
        LEGACY.put(legacy, modern);
    }
}
