// Stand-in for CraftBukkit (compile-only, v1_17_R1): CraftEntity, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import net.minecraft.world.entity.Entity;

public class CraftEntity {
    public Entity getHandle() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
