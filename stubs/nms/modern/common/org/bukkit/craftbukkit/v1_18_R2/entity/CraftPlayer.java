// Stand-in for CraftBukkit (compile-only, v1_18_R2): CraftPlayer, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_18_R2.entity;

import net.minecraft.server.level.EntityPlayer;

public class CraftPlayer {
    public EntityPlayer getHandle() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
