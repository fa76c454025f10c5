// Stand-in for the ModelEngine API, R3 generation: which players a model is spawned for, and from how far it is seen.
package com.ticxo.modelengine.api.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class RangeManager {

    private final Set<UUID> forced = ConcurrentHashMap.newKeySet();
    private int renderDistance;

    public void forceSpawn(Player player) {
        forced.add(player.getUniqueId());
    }

    public void removePlayer(Player player) {
        forced.remove(player.getUniqueId());
    }

    public boolean isForced(UUID player) {
        return forced.contains(player);
    }

    /** 0 until set: the server's entity view distance applies. */
    public int getRenderDistance() {
        return renderDistance;
    }

    public void setRenderDistance(int renderDistance) {
        this.renderDistance = renderDistance;
    }
}
