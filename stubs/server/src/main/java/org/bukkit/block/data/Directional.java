// Stand-in for the Bukkit API: block data facing one of several faces.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

import java.util.Set;

public interface Directional extends BlockData {
    BlockFace getFacing();

    void setFacing(BlockFace facing);

    Set<BlockFace> getFaces();
}
