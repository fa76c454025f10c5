/*
 * Adds six equipment slots (main hand, off hand, head, chest, legs, feet) to a fake living entity
 * backed by either an NMS EntityArmorStand or an EntityInsentient. Each getter and setter branches
 * on whether the wrapped entity is an EntityArmorStand and converts between Bukkit and NMS stacks
 * with CraftItemStack copies. Setters raise equipmentChanged, replacing the base class's fixed
 * false, and prepareEquipmentPacket turns the current slots into one equipment packet per slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_11_R1.EntityArmorStand;
import net.minecraft.server.v1_11_R1.EntityInsentient;
import net.minecraft.server.v1_11_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Dirty flag for the slots, separate from the base flags; it is cleared only through
     * setEquipmentChanged.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors limit the backing entity to these two NMS types, which every
     * else-branch below relies on when it casts anything that is not an EntityArmorStand to
     * EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // Returns a copy, so editing the returned stack does not change what the entity holds;
        // write it back with setItemInHand to change it.
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.MAINHAND) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.MAINHAND) );
        }
    }

    @Override
    public ItemStack getItemInOffHand() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.OFFHAND) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.OFFHAND) );
        }
    }

    @Override
    public ItemStack getHelmet() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.HEAD) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.HEAD) );
        }
    }

    @Override
    public ItemStack getChestplate() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.CHEST) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.CHEST) );
        }
    }

    @Override
    public ItemStack getLeggings() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.LEGS) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.LEGS) );
        }
    }

    @Override
    public ItemStack getBoots() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit( ((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.FEET) );
        }else{
            return toBukkit( ((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.FEET) );
        }
    }

    /**
     * Stores a copy of the given stack, so later edits to the caller's stack are not shown until
     * it is set again; the flag tells callers to resend equipment.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack stack) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(stack));
        }else{
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(stack));
        }

        equipmentChanged = true;
        return this;
    }

    private ItemStack toBukkit(net.minecraft.server.v1_11_R1.ItemStack itemstack) {
        // asBukkitCopy copies, so every getter hands out a detached stack.
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.server.v1_11_R1.ItemStack toNMS(ItemStack itemstack) {
        // asNMSCopy copies, so every setter stores a stack detached from the caller's.
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();

        // Covers every slot, not just changed ones, so the client always receives the complete
        // set.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_11_R1.ItemStack item = getNmsEntity().getEquipment(slot);

            // A null slot is sent as ItemStack.a, so each slot still gets its own packet rather
            // than being skipped.
            if (item == null)
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, net.minecraft.server.v1_11_R1.ItemStack.a));
            else
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, item));
        }
        return packets;
    }

    /**
     * Overrides the base class's fixed false so the equipment flag is actually tracked.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
        this.equipmentChanged = equipmentChanged;
    }
}
