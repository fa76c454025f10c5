// Stand-in for the Bukkit API: the state of a head block: rotation and owner.
package org.bukkit.block;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface Skull extends TileState {
    boolean hasOwner();

    OfflinePlayer getOwningPlayer();

    void setOwningPlayer(OfflinePlayer player);

    PlayerProfile getOwnerProfile();

    void setOwnerProfile(PlayerProfile profile);

    BlockFace getRotation();

    void setRotation(BlockFace rotation);
}
