/*
 * Adds six equipment slots to a living fake entity whose NMS entity is either an armor stand or an
 * insentient entity. Each getter and setter branches on the runtime type of the wrapped entity. It
 * converts items between Bukkit and NMS through CraftItemStack copies. Setters raise
 * equipmentChanged, which overrides the base class's always-false stub, so callers know when to
 * send prepareEquipmentPacket again.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Raised by every slot setter; cleared only through setEquipmentChanged.
     */
    protected boolean equipmentChanged;

    /**
     * These two constructors allow only an armor stand or an insentient entity, so wherever an
     * accessor's branch is not an armor stand, its EntityInsentient cast holds.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand entity) {
        super(plugin, type, entity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient entity) {
        super(plugin, type, entity);
    }

    @Override
    public ItemStack getItemInHand() {
        // Each getter uses the same pattern: it casts to whichever NMS type the entity is, reads
        // the slot constant named as it stands, and copies the item out to Bukkit.
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.a)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.a));
    }

    @Override
    public ItemStack getItemInOffHand() {
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.b)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.b));
    }

    @Override
    public ItemStack getHelmet() {
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.f)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.f));
    }

    @Override
    public ItemStack getChestplate() {
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.e)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.e));
    }

    @Override
    public ItemStack getLeggings() {
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.d)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.d));
    }

    @Override
    public ItemStack getBoots() {
        return nmsEntity instanceof EntityArmorStand ?
                toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.c)) : toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.c));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // Each setter stores an NMS copy of the item in the slot and then raises equipmentChanged;
        // the packet is not sent here.
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.a, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.a, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.b, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.b, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.f, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.f, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.e, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.e, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.d, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.d, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.c, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.c, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        // Returns a copy, so editing the returned Bukkit stack does not change the entity's
        // equipment.
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        // Copies into NMS, so later changes to the caller's Bukkit stack do not reach the entity.
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        // Collects every EnumItemSlot value, including empty slots, so the packet always carries
        // the full equipment set, not only the changed slots.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.world.item.ItemStack equipment = getNmsEntity().getEquipment(slot);
            items.add(new Pair<>(slot, equipment));
        }
        return new WrappedSpawnEntityEquipmentPacket(this, items);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
        this.equipmentChanged = equipmentChanged;
    }
}
