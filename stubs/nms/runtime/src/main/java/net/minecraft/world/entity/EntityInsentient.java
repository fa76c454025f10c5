// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a mob.
package net.minecraft.world.entity;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.item.ItemStack;

import standin.server.entity.StandInLivingEntity;

public class EntityInsentient extends EntityLiving {

    public EntityInsentient(WorldServer world, StandInLivingEntity bukkitEntity) {
        super(world, bukkitEntity);
    }

    /**
     * Puts an item in a slot.
     */
    public void a(EnumItemSlot slot, ItemStack item) {
        setEquipment(slot, item);
    }
}
