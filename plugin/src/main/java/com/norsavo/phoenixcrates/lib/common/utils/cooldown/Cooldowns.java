package com.norsavo.phoenixcrates.lib.common.utils.cooldown;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Short per-player, per-key cooldowns.
 */
public class Cooldowns {

    private final Map<UUID, Map<String, Long>> expiries = new ConcurrentHashMap<>();

    /**
     * True when the player's cooldown for the key is over (or was never started), and then starts
     * a new one of the given seconds; false while it runs.
     */
    public boolean checkAndUseCooldown(Player player, String key, double seconds) {
        long now = System.currentTimeMillis();
        Map<String, Long> keys = expiries.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>());
        Long expiry = keys.get(key);
        if (expiry != null && expiry > now) return false;
        keys.put(key, now + (long) (seconds * 1000));
        return true;
    }

    public void reset(Player player) {
        expiries.remove(player.getUniqueId());
    }

    /**
     * Starts (or restarts) the player's cooldown for the key.
     */
    public void addCooldown(Player player, String key, double seconds) {
        expiries.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>())
                .put(key, System.currentTimeMillis() + (long) (seconds * 1000));
    }

    /**
     * True while the player's cooldown for the key runs.
     */
    public boolean haveCooldown(Player player, String key) {
        Map<String, Long> keys = expiries.get(player.getUniqueId());
        Long expiry = keys == null ? null : keys.get(key);
        return expiry != null && expiry > System.currentTimeMillis();
    }
}
