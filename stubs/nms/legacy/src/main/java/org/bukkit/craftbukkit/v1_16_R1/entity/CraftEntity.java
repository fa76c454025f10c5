// Stand-in for the CraftBukkit type CraftEntity of version v1_16_R1, compile-only: the members the plug-in's
// v1_16_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R1.entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
}
