// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EntityBat, only the members the plug-in calls.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityInsentient;

public class EntityBat extends EntityInsentient {
}
