// Stand-in for the CraftBukkit type CraftMagicNumbers of version v1_11_R1, compile-only: the members the plug-in's
// v1_11_R1 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_11_R1.util;

import net.minecraft.server.v1_11_R1.Block;
import org.bukkit.Material;

public class CraftMagicNumbers {
    public static native Block getBlock(Material material);
}
