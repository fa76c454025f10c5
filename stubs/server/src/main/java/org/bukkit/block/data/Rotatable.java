// Stand-in for the Bukkit API: block data rotated to one of sixteen directions (heads, signs, banners).
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Rotatable extends BlockData {
    BlockFace getRotation();

    void setRotation(BlockFace rotation);
}
