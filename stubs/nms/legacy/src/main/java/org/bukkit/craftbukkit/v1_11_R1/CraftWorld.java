// Stand-in for the CraftBukkit type CraftWorld of version v1_11_R1, compile-only: the members the plug-in's
// v1_11_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_11_R1;

import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.WorldServer;
import org.bukkit.Location;

public abstract class CraftWorld implements org.bukkit.World {
    public native WorldServer getHandle();
    public native Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> type);
}
