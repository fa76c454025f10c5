// Stand-in server: a 16x16 column of a stand-in world (always loaded).
package standin.server.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Always loaded: load gives true and unload gives false, while Bukkit can unload a chunk;
 * getEntities scans all world entities by block coordinates shifted right by 4.
 */
public class StandInChunk implements Chunk {
    private final World world;
    private final int x;
    private final int z;

    public StandInChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt((x << 4) + bx, y, (z << 4) + bz);
    }

    @Override
    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) inside.add(entity);
        }
        return inside.toArray(new Entity[0]);
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean load(boolean generate) {
        return true;
    }

    @Override
    public boolean unload() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInChunk && ((StandInChunk) o).world == world && ((StandInChunk) o).x == x && ((StandInChunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }

    @Override
    public String toString() {
        return "StandInChunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
    }
}
