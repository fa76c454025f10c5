// Stand-in for the CraftBukkit type CraftWorld of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R3;

import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.WorldServer;
import org.bukkit.Location;

public abstract class CraftWorld implements org.bukkit.World {
    public native WorldServer getHandle();
    public native Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> type);
}
