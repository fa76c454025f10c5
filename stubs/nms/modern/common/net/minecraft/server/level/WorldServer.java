// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): WorldServer, only the members the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Each method here throws UnsupportedOperationException, while the server's real class adds
 * entities and reads blocks.
 */
public class WorldServer extends World {
    public void addFreshEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public IBlockData getType(BlockPosition position) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public TileEntity getTileEntity(BlockPosition position) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
