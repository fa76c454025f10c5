// Stand-in for the CraftBukkit type CraftBlockData of version v1_14_R1, compile-only: the members the plug-in's
// v1_14_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_14_R1.block.data;

import net.minecraft.server.v1_14_R1.IBlockData;
import org.bukkit.block.data.BlockData;

public abstract class CraftBlockData implements BlockData {
    public native IBlockData getState();
    public native BlockData clone();
}
