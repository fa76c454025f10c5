/*
 * Adds equipment slots to a living fake entity whose wrapped object is an armor stand or an
 * insentient entity, the two types its constructors accept. Every getter and setter branches on
 * the wrapped type, because each reads or writes the slot through that concrete class. Items cross
 * the boundary as CraftBukkit copies, so callers never share stacks with the entity. Setters raise
 * equipmentChanged, and prepareEquipmentPacket takes a snapshot of every slot into one packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.server.v1_16_R2.EntityArmorStand;
import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EnumItemSlot;

import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Takes the place of the base class's always-false equipment flag; only
     * setEquipmentChanged(false) clears it.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors admit only these types, so whenever the wrapped entity is not an armor
     * stand, the EntityInsentient cast in the else branches holds.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // The check picks the class to call getEquipment on. The result is a Bukkit copy, so
        // editing it does not change the entity.
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.HEAD));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.CHEST));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.LEGS));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.FEET));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.FEET));
    }


    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // Stores an NMS copy of the item, so later edits to the caller's stack show up only after
        // another set call.
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        // Only flags the change; no packet is built or sent here.
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    private ItemStack toBukkit(net.minecraft.server.v1_16_R2.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.server.v1_16_R2.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }


    @Override
    public FakePacket prepareEquipmentPacket() {
        // Sends every slot, not just the changed ones, so empty slots go along with whatever
        // getEquipment returns for them.
        List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R2.ItemStack>> items = Lists.newArrayList();

        // Reads through getNmsEntity(), which the living parent narrows to EntityLiving, so no
        // type branch is needed here.
        for(EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_16_R2.ItemStack equipment = getNmsEntity().getEquipment(slot);
            items.add(new Pair<>(slot, equipment));
        }

        return new WrappedSpawnEntityEquipmentPacket(this, items);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    /**
     * Raised by each setter above; lowering it is left to the caller.
     */
    @Override
    public void setEquipmentChanged(boolean value) {
        equipmentChanged = value;
    }
}
