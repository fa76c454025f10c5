// Stand-in for the holograms sibling plug-in's API: one hologram.
package com.norsavo.phoenixholograms.api;

import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface HologramHandle {

    String getIdentifier();

    /** False once the hologram was deleted or its world is not loaded. */
    boolean isValid();

    /** True for holograms that live only until restart (not saved). */
    boolean isTransient();

    boolean isEnabled();

    String getGroup();

    /** What keeps the hologram from showing, or null. */
    String getProblem();

    Optional<Location> getLocation();

    void teleport(Location location);

    List<String> getLines();

    void setLines(List<String> lines);

    ItemStack getIcon();

    void setVisibleTo(Player player, boolean visible);

    /** The crate identifier the hologram is recorded for, or null. */
    String getLinkedCrate();

    void setLinkedCrate(String crate);

    /** The NPC the hologram is attached to, or null. */
    String getLinkedNpc();

    /** Detaches the hologram from its NPC. */
    void unlinkNpc();
}
