// Stand-in server: a block display entity.
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import standin.server.world.StandInBlockData;

public class StandInBlockDisplay extends StandInDisplay implements BlockDisplay {
    private BlockData block = StandInBlockData.of(Material.AIR);

    public StandInBlockDisplay(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public BlockData getBlock() {
        return block.clone();
    }

    @Override
    public void setBlock(BlockData block) {
        if (block == null) throw new IllegalArgumentException("Block cannot be null");
        this.block = block.clone();
    }
}
