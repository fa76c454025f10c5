// Stand-in for the CraftBukkit type CraftWorld of version v1_16_R1, compile-only: the members the plug-in's
// v1_16_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R1;

import net.minecraft.server.v1_16_R1.WorldServer;

public abstract class CraftWorld implements org.bukkit.World {
    public native WorldServer getHandle();
}
