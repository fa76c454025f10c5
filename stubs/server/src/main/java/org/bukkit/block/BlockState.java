// Stand-in for the Bukkit API: a snapshot of a block that is written back with update().
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.material.MaterialData;

public interface BlockState {
    Block getBlock();

    MaterialData getData();

    BlockData getBlockData();

    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Chunk getChunk();

    void setData(MaterialData data);

    void setBlockData(BlockData data);

    void setType(Material type);

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);

    boolean isPlaced();
}
