// Stand-in for the Minecraft server type EntityInsentient of version v1_14_R1, compile-only: the members the plug-in's
// v1_14_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_14_R1;

public class EntityInsentient extends EntityLiving {
}
