// Stand-in for the Minecraft server type ItemStack of version v1_11_R1, compile-only: the members the plug-in's
// v1_11_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_11_R1;

public class ItemStack {
    public static ItemStack a;
}
