// Stand-in for the Minecraft server internals (compile-only, v1_21_R6): EntityArmorStand with the members the v1_21_R6 code calls.
package net.minecraft.world.entity.decoration;

public class EntityArmorStand extends net.minecraft.world.entity.EntityLiving {
    public void a(net.minecraft.world.entity.EnumItemSlot p0, net.minecraft.world.item.ItemStack p1) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
