/*
 * Exposes and edits the hand and armor equipment of a fake armor stand or mob by reading and
 * writing slots directly on its wrapped NMS entity, converting between Bukkit and NMS item stacks
 * by copying. Each setter writes one slot and raises the equipmentChanged flag. Nothing here
 * lowers that flag, so the caller has to check hasEquipmentChanged, send the packet from
 * prepareEquipmentPacket and reset the flag through setEquipmentChanged. prepareEquipmentPacket
 * snapshots every slot, not just the changed ones, into a WrappedSpawnEntityEquipmentPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Set to true by every setter below; only setEquipmentChanged can clear it, and building an
     * equipment packet leaves it as it is.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors fix which NMS type nmsEntity holds, and every accessor below relies on
     * it being either an EntityArmorStand or an EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // Each accessor picks its cast by instanceof, and anything that is not an EntityArmorStand
        // is treated as an EntityInsentient, so an entity of any other type would throw
        // ClassCastException here.
        if (nmsEntity instanceof EntityArmorStand) {
            // toBukkit copies the stack read from the slot, so editing the returned item does not
            // change what the entity wears until a setter is called.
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

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // Setters use the same armor-stand-or-mob branch as the getters, store an NMS copy of the
        // given item, flag the change and return this so calls can be chained.
        if (nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        } else {
            ((EntityInsentient) nmsEntity).a(EnumItemSlot.a, toNMS(item));
        }
        // The flag is raised even when the new item equals the old one, because no comparison is
        // made.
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
     * asBukkitCopy returns a new Bukkit stack, so the caller never holds the NMS stack stored on
     * the entity.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * asNMSCopy copies the other way, so the caller's Bukkit stack stays independent of the slot
     * it is written into.
     */
    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();

        // Adds one pair per EnumItemSlot value, so the list size always equals
        // EnumItemSlot.values().length and it includes slots the setters never touched.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.world.item.ItemStack equipment = getNmsEntity().c(slot);
            items.add(new Pair<>(slot, equipment));
        }

        // Creating the packet does not reset equipmentChanged; clearing it is left to
        // setEquipmentChanged.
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
