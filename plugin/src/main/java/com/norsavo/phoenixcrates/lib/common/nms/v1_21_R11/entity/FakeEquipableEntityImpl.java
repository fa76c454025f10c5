/*
 * Gives a fake living entity an equipment set backed by the NMS entity it wraps, which is either
 * an EntityArmorStand or an EntityInsentient. Each getter and setter branches on that runtime
 * type, casts, and calls the slot accessor with one EnumItemSlot constant. Stacks are copied
 * whenever they move between Bukkit and NMS form. Every setter raises equipmentChanged, and
 * prepareEquipmentPacket collects the stack in every slot into one
 * WrappedSpawnEntityEquipmentPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_21_R7.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {
    /**
     * Starts false; every setter sets it to true, and only setEquipmentChanged can lower it.
     */
    protected boolean equipmentChanged;

    /**
     * Accepts armor stands as well as EntityInsentient entities; the instanceof checks below
     * expect the inherited nmsEntity to be one of these two types.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {

        // The armor-stand case is tested first, and anything else is cast to EntityInsentient. The
        // result is a Bukkit copy, so editing it does not change the entity until a setter is
        // called.
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.a));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.a));
    }

    @Override
    public ItemStack getItemInOffHand() {

        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.b));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.b));
    }

    @Override
    public ItemStack getHelmet() {
        // Same two-way branch as getItemInHand, but with slot constant f instead of a.
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.f));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.f));
    }

    @Override
    public ItemStack getChestplate() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.e));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.e));
    }

    @Override
    public ItemStack getLeggings() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.d));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.d));
    }

    @Override
    public ItemStack getBoots() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.c));
        }
        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.c));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // The caller's stack is copied to NMS form before it is stored, so later edits to it do
        // not reach the entity; returns this so calls can be chained.
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        }
        // Set even when the new item equals the old one, since nothing compares them.
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        }
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        }
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        }
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        }
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        }else{
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        }
        equipmentChanged = true;
        return this;
    }

    /**
     * asBukkitCopy returns a new Bukkit stack that is separate from the entity's own item.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * asNMSCopy copies the stack, so the entity never shares the caller's instance.
     */
    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        // Holds one pair per EnumItemSlot value in declaration order, so every slot is sent, not
        // only the changed ones.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();

        for(EnumItemSlot slot : EnumItemSlot.values()) {
            // Reads through getNmsEntity() with one c(slot) call, without the armor-stand branch
            // the getters use.
            net.minecraft.world.item.ItemStack equipment = this.getNmsEntity().c(slot);
            items.add(new Pair<>(slot, equipment));
        }

        // Leaves equipmentChanged untouched; only setEquipmentChanged clears it.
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
