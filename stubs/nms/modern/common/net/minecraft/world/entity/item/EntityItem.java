// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EntityItem, only the members the plug-in calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityItem extends Entity {
    public EntityItem(EntityTypes<? extends EntityItem> type, World world) {
    }
}
