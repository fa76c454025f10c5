// Stand-in for the CraftBukkit type CraftBlockData of version v1_16_R2, compile-only: the members the plug-in's
// v1_16_R2 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R2.block.data;

import net.minecraft.server.v1_16_R2.IBlockData;
import org.bukkit.block.data.BlockData;

public abstract class CraftBlockData implements BlockData {
    public native IBlockData getState();
    public native BlockData clone();
}
