/*
 * Gives a fake living entity held-item and armor slots, backed by either an armor stand or an
 * insentient mob. Each getter and setter branches on which of the two backing types is present.
 * Setters store an NMS copy of the item and raise equipmentChanged. prepareEquipmentPacket bundles
 * one equipment packet per slot from the current state.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_13_R2.EntityArmorStand;
import net.minecraft.server.v1_13_R2.EntityInsentient;
import net.minecraft.server.v1_13_R2.EnumItemSlot;

import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Raised by every slot setter and exposed through the has/setEquipmentChanged overrides, which
     * replace the base class's always-false version.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors allow only these two backing types, which the instanceof test and the
     * unchecked else-cast in every accessor depend on.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * The armor stand type is tested first because it is not reached through the EntityInsentient
     * cast; the result is a Bukkit copy, so editing it does not change the entity.
     */
    @Override
    public ItemStack getItemInHand() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.HEAD));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.CHEST));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.LEGS));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if(this.nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)this.nmsEntity).getEquipment(EnumItemSlot.FEET));
        return toBukkit(((EntityInsentient)this.nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    /**
     * The Bukkit item is converted to an NMS copy, so later edits to the caller's item are not
     * seen until set again; it returns FakeLivingEntityImpl to allow chaining.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if(this.nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)this.nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else ((EntityInsentient)this.nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * asBukkitCopy and asNMSCopy both produce copies, keeping the caller's items and the entity's
     * slots independent.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_13_R2.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.server.v1_13_R2.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    /**
     * Every slot gets a packet, including empty ones, so a client replaces all of its slots. A
     * null slot is sent as the NMS ItemStack.a constant instead of null. Slots are read through
     * getNmsEntity, which works for both backing types.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();
        for(EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_13_R2.ItemStack item = getNmsEntity().getEquipment(slot);
            if(item == null) {
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, net.minecraft.server.v1_13_R2.ItemStack.a));
                continue;
            }
            packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, item));
        }
        return packets;
    }

    @Override
    public boolean hasEquipmentChanged() {
        return this.equipmentChanged;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        this.equipmentChanged = value;
    }
}
