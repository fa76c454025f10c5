// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a world of the server, behind a CraftWorld.
package net.minecraft.server.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.entity.TileEntitySkull;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftMagicNumbers;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class WorldServer extends World {
    private final CraftWorld world;

    public WorldServer(CraftWorld world) {
        this.world = world;
    }

    public CraftWorld getWorld() {
        return world;
    }

    /**
     * Adds the entity to the world, where every player can find it.
     */
    public void addFreshEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        world.addEntity(entity.getBukkitEntity());
    }

    /**
     * The state of the block at a position.
     */
    public IBlockData getType(BlockPosition position) {
        return CraftMagicNumbers.getBlock(block(position).getType(), (byte) 0);
    }

    /**
     * The tile entity of the block at a position: a skull for heads, none for other blocks.
     */
    public TileEntity getTileEntity(BlockPosition position) {
        Block block = block(position);
        Material type = block.getType();
        return type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD ? new TileEntitySkull(block) : null;
    }

    private Block block(BlockPosition position) {
        return world.getBlockAt(position.getX(), position.getY(), position.getZ());
    }
}
