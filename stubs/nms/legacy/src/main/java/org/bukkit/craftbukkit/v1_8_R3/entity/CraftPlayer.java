// Stand-in for the CraftBukkit type CraftPlayer of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftLivingEntity implements Player {
    public native EntityPlayer getHandle();
}
