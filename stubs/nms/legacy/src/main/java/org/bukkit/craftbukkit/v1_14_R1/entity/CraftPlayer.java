// Stand-in for the CraftBukkit type CraftPlayer of version v1_14_R1, compile-only: the members the plug-in's
// v1_14_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_14_R1.entity;

import net.minecraft.server.v1_14_R1.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftEntity implements Player {
    public native EntityPlayer getHandle();
}
