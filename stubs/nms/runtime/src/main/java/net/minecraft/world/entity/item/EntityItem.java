// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a dropped item; its item is that of its Bukkit view.
package net.minecraft.world.entity.item;

import java.util.Map;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import standin.server.entity.StandInItem;

public class EntityItem extends Entity {

    public EntityItem(WorldServer world, StandInItem bukkitEntity) {
        super(world, bukkitEntity);
    }

    @Override
    public StandInItem getBukkitEntity() {
        return (StandInItem) super.getBukkitEntity();
    }

    @Override
    protected void describe(Map<String, Object> values) {
        super.describe(values);
        values.put("item", ItemStack.describe(getBukkitEntity().getItemStack()));
    }
}
