/*
 * Exposes the hand and armor slots of a fake entity backed by either an NMS armor stand or an NMS
 * insentient mob, converting between Bukkit and NMS item stacks on every read and write. Each
 * setter writes the item into the backing entity and raises equipmentChanged. The flag stays
 * raised until setEquipmentChanged clears it, so a caller can check hasEquipmentChanged and then
 * send the packet from prepareEquipmentPacket, which reads every slot at the moment it is called.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityInsentient;
import net.minecraft.server.v1_16_R3.EnumItemSlot;

import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {
    /**
     * Raised by every setter and never lowered in this class; only setEquipmentChanged resets it.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors limit the backing entity to an armor stand or an insentient mob, which
     * are exactly the two casts the accessors below choose between.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // Armor stands are checked first and anything else is cast to EntityInsentient.
        // asBukkitCopy returns a copy, so editing the returned stack leaves the entity unchanged
        // and the matching setter must be used instead.
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));

        return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // toNMS copies the item, so later edits to the caller's Bukkit stack do not reach the
        // entity.
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));

        // Raised even when the new item equals the one already in the slot.
        equipmentChanged = true;
        // Returns this so calls can be chained.
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));

        equipmentChanged = true;
        return this;
    }

    /**
     * Converts through a copy, so the entity and the caller never share one stack object.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_16_R3.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.server.v1_16_R3.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        final List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R3.ItemStack>> items = Lists.newArrayList();

        // Every EnumItemSlot value is included, empty slots too, so a cleared slot is also sent
        // and shown as empty.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            // getEquipment is called on the EntityLiving from getNmsEntity, so no armor-stand
            // branch is needed here.
            net.minecraft.server.v1_16_R3.ItemStack equipment = this.getNmsEntity().getEquipment(slot);
            items.add(new Pair<>(slot, equipment));
        }

        return new WrappedSpawnEntityEquipmentPacket(this, items);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        this.equipmentChanged = value;
    }
}
