// Stand-in server: an item lying in the world.
package standin.server.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    public StandInItem(World world, Location location, EntityType type) {
        super(world, location, type);
        this.height = 0.25;
        this.width = 0.25;
    }

    @Override
    public ItemStack getItemStack() {
        return stack == null ? null : stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack == null ? null : stack.clone();
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    public void setPickupDelay(int delay) {
        this.pickupDelay = Math.min(delay, Short.MAX_VALUE);
    }
}
