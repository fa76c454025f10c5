/*
 * Adds held items and armor to the living fake entity, for wrapped objects that are armor stands
 * or EntityInsentient instances, the two types its constructors accept. Every getter and setter
 * chooses one of those two casts with instanceof, then reads or writes one fixed slot, converting
 * between Bukkit and server item stacks through CraftItemStack. The setters raise
 * equipmentChanged, which stays set until setEquipmentChanged clears it. prepareEquipmentPacket
 * turns all slots into one equipment packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedSpawnEntityEquipmentPacket;

import java.util.List;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {
    /**
     * Own dirty flag for equipment slots, kept apart from the four flags in FakeEntityImpl.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors limit the wrapped object to these types, and the branches below rely on
     * that: anything that is not an armor stand is cast to EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // The branch exists because the slot read is called on each concrete type; the two paths
        // differ only in the cast.
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.a));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.a));
        }
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.b));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.b));
        }
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.f));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.f));
        }
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.e));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.e));
        }
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.d));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.d));
        }
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).b(EnumItemSlot.c));
        } else {
            return toBukkit(((EntityInsentient) nmsEntity).b(EnumItemSlot.c));
        }
    }

    /**
     * Each setter writes one slot and raises equipmentChanged without comparing old and new items,
     * so setting the same item again still marks the entity dirty.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // toNMS runs inside the chosen branch, so the Bukkit stack is converted before it is
        // stored.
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
     * Conversion helpers: getters return asBukkitCopy results and setters store asNMSCopy results.
     */
    private ItemStack toBukkit(net.minecraft.world.item.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.world.item.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        // Collects every slot constant, empty ones included, so the packet covers the full
        // equipment set and not just the slots changed since the last send.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> items = Lists.newArrayList();

        for (EnumItemSlot slot : EnumItemSlot.values()) {
            // Reads through the EntityLiving view from getNmsEntity, so unlike the getters above
            // it needs no armor-stand branch.
            net.minecraft.world.item.ItemStack equipment = getNmsEntity().b(slot);
            items.add(new Pair<>(slot, equipment));
        }

        // Does not clear equipmentChanged; that is left to setEquipmentChanged.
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
