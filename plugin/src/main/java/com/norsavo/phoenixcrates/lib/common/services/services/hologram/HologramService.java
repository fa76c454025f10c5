/*
 * Holds a concurrent set of holograms and a listener that is active from enable() until disable().
 * On join, it shows the player every spawned hologram in their world. On a world change, it first
 * despawns and drops that player's views, then shows again. On quit, it drops the views and
 * removes the player from each hologram's ignore list. disable() empties the set but despawns no
 * views.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Shows the registered holograms to players who join or enter their world, and drops a player's
 * views when they quit or leave the world.
 */
public class HologramService {

    private final ServerPlugin plugin;
    /**
     * A concurrent set, so holograms can be added or removed while an event handler is iterating.
     */
    private final Set<Hologram> holograms = ConcurrentHashMap.newKeySet();
    private final Listener listener = new Listener() {
        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            showAll(event.getPlayer());
        }

        @EventHandler
        public void onWorldChange(PlayerChangedWorldEvent event) {
            // Dropping first means the old world's views are despawned and gone from the map
            // before showAll runs.
            dropViews(event.getPlayer());
            showAll(event.getPlayer());
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            dropViews(event.getPlayer());
            // Without this, the ignore sets keep a reference to the departed Player.
            holograms.forEach(hologram -> hologram.getIgnoredPlayers().remove(event.getPlayer()));
        }
    };

    public HologramService(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void enable() {
        plugin.getEventBus().registerListener(listener);
    }

    public void disable() {
        plugin.getEventBus().unregisterListener(listener);
        holograms.clear();
    }

    public void addHologram(Hologram hologram) {
        holograms.add(hologram);
    }

    public void removeHologram(Hologram hologram) {
        holograms.remove(hologram);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Hologram> getHolograms() {
        return holograms;
    }

    private void showAll(Player player) {
        for (Hologram hologram : holograms) {
            // A hologram is skipped if it is not spawned, the player is on its ignore list, it has
            // no location, or it is in another world.
            if (!hologram.isSpawned() || hologram.getIgnoredPlayers().contains(player)) continue;
            if (hologram.getLocation() == null || !player.getWorld().equals(hologram.getLocation().getWorld())) continue;
            hologram.show(player);
        }
    }

    private void dropViews(Player player) {
        for (Hologram hologram : holograms) {
            // The view is removed by player UUID, and a hologram with no view for that player is
            // skipped.
            PacketHologram view = hologram.getPacketHolograms().remove(player.getUniqueId());
            if (view != null) view.despawn();
        }
    }
}
