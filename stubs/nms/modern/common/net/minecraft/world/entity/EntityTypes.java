// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EntityTypes, only the members the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.EntityItem;

public class EntityTypes<T extends Entity> {
    public static EntityTypes<EntityItem> Q;
}
