// Stand-in for the CraftBukkit type CraftEntity of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    public native Entity getHandle();
}
