// Stand-in for the Minecraft server internals (compile-only, v1_18_R1): EntityLiving with the members the v1_18_R1 code calls.
package net.minecraft.world.entity;

public class EntityLiving extends Entity {
    public float ba;

    public net.minecraft.world.item.ItemStack b(net.minecraft.world.entity.EnumItemSlot p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
