// Stand-in for the Minecraft server internals (compile-only, v1_17_R1): EntityLiving with the members the v1_17_R1 code calls.
package net.minecraft.world.entity;

public class EntityLiving extends Entity {
    public net.minecraft.world.item.ItemStack getEquipment(net.minecraft.world.entity.EnumItemSlot p0) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void setHeadRotation(float p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
