// Stand-in for the ModelEngine API: who sees a model's base entity; players can be forced hidden (R4.0.3 by player,
// later releases by UUID).
package com.ticxo.modelengine.api.nms.entity.wrapper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class TrackedEntity {

    private final Set<UUID> forcedHidden = ConcurrentHashMap.newKeySet();

    public void addForcedHidden(Player player) {
        addForcedHidden(player.getUniqueId());
    }

    public void removeForcedHidden(Player player) {
        removeForcedHidden(player.getUniqueId());
    }

    public void addForcedHidden(UUID player) {
        forcedHidden.add(player);
    }

    public void removeForcedHidden(UUID player) {
        forcedHidden.remove(player);
    }

    public boolean isForcedHidden(UUID player) {
        return forcedHidden.contains(player);
    }
}
