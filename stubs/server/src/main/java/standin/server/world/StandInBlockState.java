// Stand-in server: a snapshot of a block; update() writes it back.
package standin.server.world;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.material.MaterialData;

/**
 * Copies the data in and out; update writes a copy back through setStored, then applyTo lets
 * StandInSkull add its owner fields.
 */
public class StandInBlockState implements BlockState {
    protected final StandInBlock block;
    protected BlockData data;
    private MaterialData legacyData;

    protected StandInBlockState(StandInBlock block, StoredBlock stored) {
        this.block = block;
        this.data = stored.data.clone();
    }

    static BlockState of(StandInBlock block, StoredBlock stored) {
        String name = stored.data.getMaterial().name();
        if (name.endsWith("_HEAD") && !name.startsWith("PISTON") || name.endsWith("_SKULL")) return new StandInSkull(block, stored);
        return new StandInBlockState(block, stored);
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public MaterialData getData() {
        return legacyData != null ? legacyData.clone() : new MaterialData(getType());
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public World getWorld() {
        return block.getWorld();
    }

    @Override
    public int getX() {
        return block.getX();
    }

    @Override
    public int getY() {
        return block.getY();
    }

    @Override
    public int getZ() {
        return block.getZ();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public Chunk getChunk() {
        return block.getChunk();
    }

    @Override
    public void setData(MaterialData data) {
        // Kept apart and never written back, while Bukkit's setData changes the block data.
        this.legacyData = data == null ? null : data.clone();
    }

    @Override
    public void setBlockData(BlockData data) {
        if (data == null) throw new IllegalArgumentException("BlockData cannot be null");
        this.data = data.clone();
    }

    @Override
    public void setType(Material type) {
        if (type != getType()) this.data = StandInBlockData.of(type);
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        return update(force, true);
    }

    /** Writes the snapshot back; without force, only when the block still has the snapshot's type. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != getType() && !force) return false;
        StoredBlock stored = ((standin.server.StandInWorld) block.getWorld()).setStored(block.getX(), block.getY(), block.getZ(), data.clone(), block.getType() == getType());
        applyTo(stored);
        return true;
    }

    /** Copies the extra data of the snapshot into the stored block. */
    protected void applyTo(StoredBlock stored) {
    }

    @Override
    public boolean isPlaced() {
        // Always true; Bukkit gives false for a state with no placed block.
        return true;
    }
}
