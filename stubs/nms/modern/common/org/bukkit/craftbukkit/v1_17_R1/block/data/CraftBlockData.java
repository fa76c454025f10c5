// Stand-in for CraftBukkit (compile-only, v1_17_R1): CraftBlockData, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_17_R1.block.data;

import net.minecraft.world.level.block.state.IBlockData;

public class CraftBlockData {
    public IBlockData getState() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
