// Stand-in for CraftBukkit (compile-only, v1_21_R1): CraftPlayer, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import net.minecraft.server.level.EntityPlayer;

public class CraftPlayer {
    public EntityPlayer getHandle() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
