// Stand-in for the Minecraft server type EnumHand of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_13_R2;

public enum EnumHand {
    MAIN_HAND, OFF_HAND;
}
