package com.norsavo.phoenixcrates.lib.common.utils;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.ParticleData;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The particles the plugin shows, under their classic names, with what each needs (a colour, a
 * block or an item). Particles are sent as packets to the given players only, through the version
 * code (Utilities.getNMSFactory().spawnParticle, which receives this constant).
 */
public enum ParticleEffect {
    BLOCK_CRACK("BLOCK", PropertyType.REQUIRES_BLOCK),
    CLOUD("CLOUD"),
    CRIT("CRIT"),
    CRIT_MAGIC("ENCHANTED_HIT"),
    DRIP_LAVA("DRIPPING_LAVA"),
    DRIP_WATER("DRIPPING_WATER"),
    DUST_COLOR_TRANSITION("DUST_COLOR_TRANSITION", PropertyType.COLORABLE, PropertyType.DUST),
    ENCHANTMENT_TABLE("ENCHANT"),
    END_ROD("END_ROD"),
    EXPLOSION_LARGE("EXPLOSION"),
    EXPLOSION_NORMAL("POOF"),
    FIREWORKS_SPARK("FIREWORK"),
    FLAME("FLAME"),
    HEART("HEART"),
    ITEM_CRACK("ITEM", PropertyType.REQUIRES_ITEM),
    LAVA("LAVA"),
    NOTE("NOTE", PropertyType.COLORABLE),
    PORTAL("PORTAL"),
    REDSTONE("DUST", PropertyType.COLORABLE, PropertyType.DUST),
    SMOKE_LARGE("LARGE_SMOKE"),
    SMOKE_NORMAL("SMOKE"),
    SNOWBALL("ITEM_SNOWBALL"),
    SONIC_BOOM("SONIC_BOOM"),
    SOUL_FIRE_FLAME("SOUL_FIRE_FLAME"),
    SPELL("EFFECT"),
    SPELL_MOB("ENTITY_EFFECT", PropertyType.COLORABLE),
    SPELL_MOB_AMBIENT("ENTITY_EFFECT", PropertyType.COLORABLE),
    SPELL_WITCH("WITCH"),
    TOTEM("TOTEM_OF_UNDYING"),
    VIBRATION("VIBRATION"),
    VILLAGER_ANGRY("ANGRY_VILLAGER"),
    VILLAGER_HAPPY("HAPPY_VILLAGER"),
    WATER_SPLASH("SPLASH");

    private final String bukkitName;
    private final Set<PropertyType> properties;

    ParticleEffect(String bukkitName, PropertyType... properties) {
        this.bukkitName = bukkitName;
        this.properties = properties.length == 0 ? EnumSet.noneOf(PropertyType.class) : EnumSet.copyOf(Arrays.asList(properties));
    }

    /**
     * The name of this particle in the current Bukkit Particle enum.
     */
    public String getBukkitName() {
        return bukkitName;
    }

    /**
     * The name of this particle on the running server, or "NONE" when the server has no such
     * particle.
     */
    public String getFieldName() {
        for (org.bukkit.Particle particle : org.bukkit.Particle.values()) {
            if (particle.name().equals(bukkitName)) return bukkitName;
        }
        return "NONE";
    }

    public Set<PropertyType> getProperties() {
        return java.util.Collections.unmodifiableSet(properties);
    }

    public boolean hasProperty(PropertyType property) {
        return properties.contains(property);
    }

    /**
     * Shows amount particles spread by the offsets, moving at speed, with their data (a colour,
     * block or item, or null).
     */
    public void display(Location location, float offsetX, float offsetY, float offsetZ, float speed, int amount,
                        ParticleData data, Collection<? extends Player> players) {
        if (location == null || players == null || players.isEmpty()) return;
        Utilities.getNMSFactory().spawnParticle(this, location, offsetX, offsetY, offsetZ, speed, amount, data, players);
    }

    /**
     * Shows particles moving in the direction at speed.
     */
    public void display(Location location, Vector direction, float speed, int amount, ParticleData data,
                        Collection<? extends Player> players) {
        display(location, (float) direction.getX(), (float) direction.getY(), (float) direction.getZ(), speed, amount, data, players);
    }

    /**
     * Shows one particle at the location.
     */
    public void display(Location location, Collection<? extends Player> players) {
        display(location, 0f, 0f, 0f, 0f, 1, null, players);
    }
}
