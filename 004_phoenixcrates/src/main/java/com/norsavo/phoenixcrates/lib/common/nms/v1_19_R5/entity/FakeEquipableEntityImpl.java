/*
 * Gives a fake living entity, backed by either an armor stand or an EntityInsentient, equipment
 * getters and setters that convert between Bukkit and NMS item stacks. Each accessor checks the
 * backing type at call time and casts before calling the slot method, and every setter raises the
 * shared equipmentChanged flag. prepareEquipmentPacket snapshots every EnumItemSlot into a
 * WrappedSpawnEntityEquipmentPacket, while hasEquipmentChanged and setEquipmentChanged let callers
 * decide when that packet is needed and clear the flag afterwards.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {
    /**
     * Starts false; each setter sets it to true and nothing in this class clears it, so it stays
     * true until setEquipmentChanged(false) is called.
     */
    protected boolean equipmentChanged;

    /**
     * These are the only constructors here, and they accept just these two types, matching the two
     * branches every accessor checks.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // The armor stand test comes first and anything else is cast to EntityInsentient;
        // setItemInHand writes the same slot constant, a, so a get after a set reads back that
        // slot.
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.a));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.a));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.b));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.b));
    }

    @Override
    public ItemStack getHelmet() {
        // Helmet, chestplate, leggings and boots use f, e, d and c, the same constants their
        // setters write.
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.f));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.f));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.e));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.e));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.d));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.d));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).c(EnumItemSlot.c));
        }

        return toBukkit(((EntityInsentient) nmsEntity).c(EnumItemSlot.c));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // The stack goes through toNMS before it is stored, so later edits to the caller's Bukkit
        // stack do not reach the entity.
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        }

        // Marks equipment dirty only after the slot is written; returning this allows chained
        // setters, typed as FakeLivingEntityImpl.
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.b, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.f, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.e, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.d, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.c, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    /**
     * asBukkitCopy builds a new Bukkit stack, so editing a value returned by a getter leaves the
     * entity unchanged until a setter is called with it.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Used by every setter; it also copies, so the caller keeps ownership of its own stack.
     */
    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {

        List<Pair<net.minecraft.world.entity.EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists
                .newArrayList();

        // Walks every EnumItemSlot constant in declaration order, so the packet carries all slots,
        // including unset ones, not just those changed since the last send.
        for (net.minecraft.world.entity.EnumItemSlot slot : net.minecraft.world.entity.EnumItemSlot.values()) {
            // Uses getNmsEntity() instead of the instanceof branches above and stores the returned
            // NMS stack without converting it.
            final net.minecraft.world.item.ItemStack equipment = getNmsEntity().c(slot);
            items.add(new Pair<>(slot, equipment));
        }

        // Building the packet does not reset equipmentChanged; that has to happen separately
        // through setEquipmentChanged.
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
