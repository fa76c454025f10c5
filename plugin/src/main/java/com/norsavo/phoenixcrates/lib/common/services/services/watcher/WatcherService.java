package com.norsavo.phoenixcrates.lib.common.services.services.watcher;

import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Keeps packet-only (fake) entities in sync with the players that see them. Every tick a watched
 * entity's pending changes (position, metadata, equipment, passengers, velocity) are sent to its
 * audience. An entity watched with a dynamic audience is shown to every player of its world within
 * its render distance, and hidden again when they leave it.
 */
public class WatcherService {

    private final ServerPlugin plugin;
    /**
     * Watched entity, and whether its audience follows the players around it.
     */
    private final Map<FakeEntity, Boolean> watched = new ConcurrentHashMap<>();
    private Task task;

    public WatcherService(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void enable() {
        if (task == null) task = plugin.getScheduler().scheduleSync(this::tick, 1L, 1L);
    }

    /**
     * Stops the ticks and removes every watched entity from its audience's view.
     */
    public void disable() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        for (FakeEntity entity : new ArrayList<>(watched.keySet())) stopWatching(entity);
    }

    /**
     * Spawns the entity for its current audience and keeps it updated from now on.
     */
    public void startWatching(FakeEntity entity, boolean dynamicAudience) {
        if (entity == null || watched.containsKey(entity)) return;
        for (Player player : new ArrayList<>(entity.getAudience())) {
            entity.prepareBundlePacket().sendPacket(player);
        }
        entity.setBeingWatched(true);
        watched.put(entity, dynamicAudience);
        if (dynamicAudience) entity.setAudience(nearbyPlayers(entity));
    }

    /**
     * Destroys the entity for its audience and stops updating it.
     */
    public void stopWatching(FakeEntity entity) {
        if (entity == null || watched.remove(entity) == null) return;
        for (Player player : new ArrayList<>(entity.getAudience())) {
            entity.prepareDestroyPacket().sendPacket(player);
        }
        entity.setBeingWatched(false);
    }

    public boolean isWatching(FakeEntity entity) {
        return watched.containsKey(entity);
    }

    private void tick() {
        for (Map.Entry<FakeEntity, Boolean> entry : watched.entrySet()) {
            FakeEntity entity = entry.getKey();
            try {
                if (entity.isDead()) {
                    stopWatching(entity);
                    continue;
                }
                if (entry.getValue()) entity.setAudience(nearbyPlayers(entity));
                sendChanges(entity);
            } catch (RuntimeException e) {
                plugin.getLogger().error("Error while updating a packet entity", e);
                stopWatching(entity);
            }
        }
    }

    private void sendChanges(FakeEntity entity) {
        List<Player> audience = new ArrayList<>(entity.getAudience());
        if (entity.hasPositionChanged()) {
            audience.forEach(player -> entity.prepareTeleportPacket().sendPacket(player));
            entity.setPositionChanged(false);
        }
        if (entity.hasMetadataChanged()) {
            audience.forEach(player -> entity.prepareMetadataPacket().sendPacket(player));
            entity.setMetadataChanged(false);
        }
        if (entity.hasEquipmentChanged() && entity instanceof FakeEquipableEntity) {
            audience.forEach(player -> ((FakeEquipableEntity) entity).prepareEquipmentPacket().sendPacket(player));
            entity.setEquipmentChanged(false);
        }
        if (entity.hasPassengerChanged()) {
            audience.forEach(player -> entity.prepareSetPassengersPacket().sendPacket(player));
            entity.setPassengerChanged(false);
        }
        if (entity.hasVelocityChanged()) {
            audience.forEach(player -> entity.prepareVelocityPacket().sendPacket(player));
            entity.setVelocityChanged(false);
        }
    }

    private static List<Player> nearbyPlayers(FakeEntity entity) {
        List<Player> players = new ArrayList<>();
        Location location = entity.getLocation();
        if (location == null || location.getWorld() == null) return players;
        double range = entity.getRenderDistance();
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(location) <= range * range) players.add(player);
        }
        return players;
    }
}
