/*
 * Gives a fake living entity, backed by either an NMS armor stand or an insentient entity, a
 * Bukkit-facing equipment API. Getters pass the result of c(slot) on the NMS entity through
 * CraftItemStack.asBukkitCopy. Setters convert the Bukkit stack with asNMSCopy, pass it to a(slot,
 * item) and raise the equipmentChanged flag. prepareEquipmentPacket packs every EnumItemSlot value
 * into a WrappedSpawnEntityEquipmentPacket. The flag is only ever raised here; callers read it
 * with hasEquipmentChanged and clear it with setEquipmentChanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Each of the six setters sets this to true, even when the new item equals the old one.
     * Nothing in this class resets it, so it stays true until setEquipmentChanged(false) is
     * called.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors accept only an EntityArmorStand or an EntityInsentient. That is why
     * every accessor below tests for EntityArmorStand and otherwise casts to EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // The cast is chosen on each call, and each accessor uses one fixed slot constant. For
        // example, getItemInHand uses EnumItemSlot.a and getHelmet uses EnumItemSlot.f.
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

    /**
     * Each setter converts the item with toNMS and passes it to a(slot, item) on the cast NMS
     * entity. It then raises equipmentChanged and returns this instance, typed as
     * FakeLivingEntityImpl.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        }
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
     * Every getter goes through here, so callers receive a Bukkit copy of the stack rather than
     * the NMS stack itself.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Every setter goes through here to turn the caller's Bukkit stack into the NMS stack passed
     * to a(slot, item).
     */
    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    /**
     * Builds the packet from the current slot contents each time it is called. It neither reads
     * nor clears equipmentChanged.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();

        // Every EnumItemSlot value is included, not only the slots a setter touched, so the packet
        // carries the full equipment set. Here the slot is read through getNmsEntity() without the
        // armor-stand branch the getters use.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.world.item.ItemStack equipment = this.getNmsEntity().c(slot);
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
