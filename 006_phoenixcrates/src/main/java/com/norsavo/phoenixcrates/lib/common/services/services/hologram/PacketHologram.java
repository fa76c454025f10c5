package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One player's view of a Hologram. Spawn, teleport and despawn send packets only to getPlayer().
 */
public interface PacketHologram {
    Hologram getHologram();
    Player getPlayer();
    Location getLocation();

    void setLines(String... lines);
    void setLines(List<String> lines);

    void spawn();
    void teleport(Location location);
    void despawn();

    /**
     * Helper method to check if the player of this packet hologram can see this packet hologram in-game or not
     * @return true if the player is in the world and in distance to the hologram or false if not
     */
    boolean canViewerSee();
}
