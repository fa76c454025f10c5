// Stand-in for the CraftBukkit type CraftEntity of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import net.minecraft.server.v1_15_R1.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    public native Entity getHandle();
}
