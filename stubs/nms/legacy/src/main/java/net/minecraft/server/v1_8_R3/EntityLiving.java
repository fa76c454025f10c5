// Stand-in for the Minecraft server type EntityLiving of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_8_R3;

public class EntityLiving extends Entity {
    public float aK;
    public native void b(boolean silent);
    public native ItemStack getEquipment(int slot);
    public native void setEquipment(int slot, ItemStack item);
}
