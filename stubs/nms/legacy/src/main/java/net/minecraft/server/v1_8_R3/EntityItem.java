// Stand-in for the Minecraft server type EntityItem of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_8_R3;

public class EntityItem extends Entity {
    public EntityItem(WorldServer world, double x, double y, double z) {}
}
