// Stand-in server: one block position of a stand-in world; reads and writes the world's block table.
package standin.server.world;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import standin.server.StandInWorld;

import java.util.Objects;

/**
 * A view of one coordinate: every read and write goes through the world's getStored and setStored,
 * with block data cloned on the way in and out.
 */
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always 0 here, while Bukkit gives the block's legacy data value.
     */
    @Override
    public byte getData() {
        return 0;
    }

    @Override
    public BlockData getBlockData() {
        return world.getStored(x, y, z).data.clone();
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public Material getType() {
        return world.getStored(x, y, z).data.getMaterial();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.setX(x);
            loc.setY(y);
            loc.setZ(z);
            loc.setYaw(0);
            loc.setPitch(0);
        }
        return loc;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        if (data == null) throw new IllegalArgumentException("BlockData cannot be null");
        // applyPhysics is ignored here and in setType, while Bukkit runs physics updates when it
        // is true.
        world.setStored(x, y, z, data.clone(), data.getMaterial() == getType());
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        if (!type.isBlock()) throw new IllegalArgumentException("Material must be a block");
        world.setStored(x, y, z, StandInBlockData.of(type), false);
    }

    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values()) {
            if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ()) return face;
        }
        return null;
    }

    @Override
    public BlockState getState() {
        return StandInBlockState.of(this, world.getStored(x, y, z));
    }

    @Override
    public Biome getBiome() {
        return world.getBiome(x, y, z);
    }

    @Override
    public void setBiome(Biome bio) {
        world.setBiome(x, y, z, bio);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    @Override
    public boolean breakNaturally() {
        if (isEmpty()) return false;
        // Sets air and drops no items, unlike Bukkit, which drops the block's items when breaking
        // it naturally.
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInBlock)) return false;
        StandInBlock other = (StandInBlock) o;
        return other.world == world && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StandInBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
