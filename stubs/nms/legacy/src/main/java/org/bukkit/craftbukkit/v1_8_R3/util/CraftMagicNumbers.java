// Stand-in for the CraftBukkit type CraftMagicNumbers of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_8_R3.util;

import net.minecraft.server.v1_8_R3.Block;
import org.bukkit.Material;

public class CraftMagicNumbers {
    public static native Block getBlock(Material material);
}
