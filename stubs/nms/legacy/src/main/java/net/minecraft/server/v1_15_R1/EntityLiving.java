// Stand-in for the Minecraft server type EntityLiving of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

public class EntityLiving extends Entity {
    public float aK;
    public native ItemStack getEquipment(EnumItemSlot slot);
    public native void setSlot(EnumItemSlot slot, ItemStack item);
}
