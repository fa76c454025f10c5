// Stand-in for the Minecraft server type EntityArmorStand of version v1_9_R2, compile-only: the members the plug-in's
// v1_9_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_9_R2;

public class EntityArmorStand extends EntityLiving {
}
