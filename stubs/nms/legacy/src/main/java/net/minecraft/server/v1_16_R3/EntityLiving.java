// Stand-in for the Minecraft server type EntityLiving of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R3;

public class EntityLiving extends Entity {
    public float aC;
    public native ItemStack getEquipment(EnumItemSlot slot);
    public native void setSlot(EnumItemSlot slot, ItemStack item);
}
