// Stand-in server: an item display entity.
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class StandInItemDisplay extends StandInDisplay implements ItemDisplay {
    private ItemStack item;
    private ItemDisplayTransform transform = ItemDisplayTransform.FIXED;

    public StandInItemDisplay(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public ItemStack getItemStack() {
        return item == null ? null : item.clone();
    }

    @Override
    public void setItemStack(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    @Override
    public ItemDisplayTransform getItemDisplayTransform() {
        return transform;
    }

    @Override
    public void setItemDisplayTransform(ItemDisplayTransform display) {
        if (display == null) throw new IllegalArgumentException("Display cannot be null");
        this.transform = display;
    }
}
