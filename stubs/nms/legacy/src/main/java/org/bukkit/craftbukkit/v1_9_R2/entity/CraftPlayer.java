// Stand-in for the CraftBukkit type CraftPlayer of version v1_9_R2, compile-only: the members the plug-in's
// v1_9_R2 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import net.minecraft.server.v1_9_R2.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftEntity implements Player {
    public native EntityPlayer getHandle();
}
