// Stand-in for the Minecraft server type Block of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R3;

public class Block {
}
