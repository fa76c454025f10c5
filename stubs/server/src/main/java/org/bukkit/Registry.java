// Stand-in for the Bukkit API: lookup of keyed game objects (sounds, effects, attributes...) by key.
package org.bukkit;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffectType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = new SimpleRegistry<>(() -> Arrays.asList(Sound.values()));
    Registry<Attribute> ATTRIBUTE = new SimpleRegistry<>(() -> Arrays.asList(Attribute.values()));
    Registry<Biome> BIOME = new SimpleRegistry<>(() -> Arrays.asList(Biome.values()));
    Registry<Enchantment> ENCHANTMENT = new SimpleRegistry<>(() -> Enchantment.registered().values());
    Registry<PotionEffectType> EFFECT = new SimpleRegistry<>(() -> Arrays.asList(PotionEffectType.values()));
    Registry<Particle> PARTICLE_TYPE = new SimpleRegistry<>(() -> Arrays.asList(Particle.values()));
    Registry<EntityType> ENTITY_TYPE = new SimpleRegistry<>(() -> Arrays.asList(EntityType.values()));

    T get(NamespacedKey key);

    default T getOrThrow(NamespacedKey key) {
        T value = get(key);
        if (value == null) throw new IllegalArgumentException("No registry entry found for key " + key);
        return value;
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default T match(String input) {
        // The input is only lower-cased here. Bukkit's match also turns runs of whitespace into
        // underscores, so "attack damage" finds nothing in this stub. Empty input gives null here
        // through fromString, where Bukkit would throw.
        NamespacedKey key = NamespacedKey.fromString(input.toLowerCase(java.util.Locale.ROOT));
        return key == null ? null : get(key);
    }

    /** A registry over a fixed set of values, read on first use. */
    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final Supplier<Collection<T>> values;
        private volatile Map<NamespacedKey, T> map;

        public SimpleRegistry(Supplier<Collection<T>> values) {
            this.values = values;
        }

        private Map<NamespacedKey, T> map() {
            Map<NamespacedKey, T> m = map;
            if (m == null) {
                m = new LinkedHashMap<>();
                for (T value : values.get()) m.put(value.getKey(), value);
                map = m;
            }
            return m;
        }

        @Override
        public T get(NamespacedKey key) {
            return map().get(key);
        }

        @Override
        public Iterator<T> iterator() {
            return map().values().iterator();
        }
    }
}
