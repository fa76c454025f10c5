/*
 * Lets a fake armor stand or mob wear and hold items, and turns its gear into an equipment packet
 * for clients. Each getter or setter reads or writes one equipment slot on the wrapped server
 * entity, converting between Bukkit and server item stacks. Each setter also raises
 * equipmentChanged. prepareEquipmentPacket gathers every slot's current item into one packet. The
 * flag is only cleared through setEquipmentChanged, so the code that sends the packet must reset
 * it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.server.v1_16_R1.EntityArmorStand;
import net.minecraft.server.v1_16_R1.EntityInsentient;
import net.minecraft.server.v1_16_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {
    /**
     * Several setter calls between sends just leave this true, so one equipment packet can cover
     * all of them.
     */
    protected boolean equipmentChanged;

    /**
     * Only armor stands and EntityInsentient mobs can be wrapped through these two constructors,
     * and every slot accessor below relies on the entity being one of the two.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // EntityArmorStand is not an EntityInsentient, so each accessor tests for it first and
        // casts to the matching type. Any other entity falls to the EntityInsentient cast and
        // would throw ClassCastException.
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }
    
    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));
        else return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // Uses the same two-way dispatch as the getters, and the Bukkit item is converted to a
        // server stack before it is stored in the slot.
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        // Marks the gear as needing a new equipment packet. The setter returns this so calls can
        // be chained.
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Converts a server stack into a Bukkit stack through CraftItemStack, and is used by every
     * getter.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_16_R1.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Converts a Bukkit stack into a server stack for setSlot, and is used by every setter.
     */
    private net.minecraft.server.v1_16_R1.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        // One pair is built per slot, in EnumItemSlot declaration order, so the packet carries the
        // full set of gear with empty slots included. For a mob holding only a sword, the
        // main-hand pair holds the sword and every other pair holds that slot's empty contents.
        List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R1.ItemStack>> items = Lists.newArrayList();
        EnumItemSlot[] slots = EnumItemSlot.values();
        int slotCount = slots.length;

        for(int index = 0; index < slotCount; ++index) {
            EnumItemSlot slot = slots[index];
            // getEquipment is called on the EntityLiving returned by getNmsEntity, so no
            // armor-stand check is needed here, unlike in the slot accessors.
            net.minecraft.server.v1_16_R1.ItemStack equipment = this.getNmsEntity().getEquipment(slot);
            items.add(new Pair(slot, equipment));
        }

        // Building the packet leaves equipmentChanged as it was.
        return new WrappedSpawnEntityEquipmentPacket(this, items);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    /**
     * Lets the sending code clear the flag after an equipment packet goes out, or force a resend
     * by setting it to true.
     */
    @Override
    public void setEquipmentChanged(boolean value) {
        this.equipmentChanged = value;
    }
}
