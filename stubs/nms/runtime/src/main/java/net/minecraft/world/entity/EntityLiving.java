// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a living entity: head yaw and equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.item.ItemStack;

import standin.server.entity.StandInLivingEntity;

public class EntityLiving extends Entity {
    private final Map<EnumItemSlot, ItemStack> equipment = new EnumMap<>(EnumItemSlot.class);
    private float headYaw;

    public EntityLiving(WorldServer world, StandInLivingEntity bukkitEntity) {
        super(world, bukkitEntity);
        this.headYaw = bukkitEntity.getLocation().getYaw();
    }

    /**
     * Sets the head yaw.
     */
    public void n(float headYaw) {
        this.headYaw = headYaw;
    }

    @Override
    public float cm() {
        return headYaw;
    }

    /**
     * The item in a slot (the empty stack when there is none).
     */
    public ItemStack c(EnumItemSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.b);
    }

    protected void setEquipment(EnumItemSlot slot, ItemStack item) {
        equipment.put(slot, item == null ? ItemStack.b : item);
    }
}
