/*
 * Lets a fake armor stand or mob wear equipment that is read and set as Bukkit item stacks, and
 * turns that equipment into an equipment packet. Each getter and setter checks whether the wrapped
 * NMS entity is an EntityArmorStand or an EntityInsentient, casts to that type, and reads or
 * writes one EnumItemSlot. Each setter sets equipmentChanged, which stays true until
 * setEquipmentChanged(false) is called, since nothing in this class clears it.
 * prepareEquipmentPacket then reads every slot from the NMS entity and wraps the pairs in a
 * WrappedSpawnEntityEquipmentPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Starts false and is set true by any setter. It is read and cleared from outside through
     * hasEquipmentChanged and setEquipmentChanged.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors limit the NMS object to EntityArmorStand or EntityInsentient, the only
     * two types the instanceof branches below cast to.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // Armor stands are checked first, and anything else is cast to EntityInsentient, which
        // matches the second constructor. The result is a Bukkit copy, so editing it does not
        // change the entity; use the matching setter instead.
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.a));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.a));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.b));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.b));
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.f));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.f));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.e));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.e));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.d));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.d));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.c));

        return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.c));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // The item is turned into an NMS copy before it is stored, so later edits to the caller's
        // Bukkit stack reach neither the entity nor later equipment packets.
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        // Only the flag changes here. No packet goes out until a caller builds one with
        // prepareEquipmentPacket and sends it.
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    /**
     * Both conversions go through CraftItemStack copies, so the entity and its callers never hold
     * the same stack object.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {

        // Holds one pair per EnumItemSlot constant, in the enum's declared order. Every slot is
        // included, not just the ones changed since the last packet.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();

        // Collect the current item of every equipment slot
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            // This read goes through getNmsEntity, the EntityLiving view, so unlike the getters
            // above it needs no armor stand branch.
            net.minecraft.world.item.ItemStack equipment = getNmsEntity().b(slot);
            items.add(new Pair<>(slot, equipment));
        }
        // The packet is built at once from this list, so call this after the setters. It leaves
        // equipmentChanged as it is.
        return new WrappedSpawnEntityEquipmentPacket(this, items);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        equipmentChanged = value;
    }
}
