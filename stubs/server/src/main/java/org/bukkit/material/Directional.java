// Stand-in for the Bukkit API: Directional (1.8 material data that faces a direction).
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public interface Directional {
    void setFacingDirection(BlockFace face);

    BlockFace getFacing();
}
