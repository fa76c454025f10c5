// Stand-in for the Minecraft server internals (compile-only, v1_21_R7): EntityInsentient with the members the v1_21_R7 code calls.
package net.minecraft.world.entity;

public class EntityInsentient extends EntityLiving {
    public void a(net.minecraft.world.entity.EnumItemSlot p0, net.minecraft.world.item.ItemStack p1) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void u(boolean p0) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
