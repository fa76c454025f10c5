/*
 * Gives a living fake entity six equipment slots, backed by either an armor stand or an insentient
 * mob, the two NMS types its constructors accept. Every slot getter and setter checks which of the
 * two is wrapped and calls that type's slot method, converting between Bukkit and NMS item stacks
 * through CraftItemStack. Setters raise equipmentChanged, which replaces the base class's
 * always-false flag. prepareEquipmentPacket turns the current slots into one bundled packet per
 * slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_15_R1.EntityArmorStand;
import net.minecraft.server.v1_15_R1.EntityInsentient;
import net.minecraft.server.v1_15_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Raised by every slot setter and cleared only through setEquipmentChanged;
     * hasEquipmentChanged reports it.
     */
    protected boolean equipmentChanged;

    /**
     * Two narrow constructors, instead of one EntityLiving constructor, limit the backing entity
     * to the two types that the slot methods cast to.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Reads the main-hand slot and returns it as a Bukkit stack; the other five getters follow the
     * same pattern for their slots. Anything that is not an armor stand is cast to
     * EntityInsentient, which holds for entities built through these constructors.
     */
    @Override
    public ItemStack getItemInHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));
        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    /**
     * Writes the converted stack into the main-hand slot and raises equipmentChanged. Like the
     * other five slot setters, it returns the FakeLivingEntityImpl type for chaining.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    /**
     * Both helpers convert through CraftItemStack's copy methods, so stacks passed in or returned
     * are not the objects held in the entity's slots.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_15_R1.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    private net.minecraft.server.v1_15_R1.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    /**
     * Emits one equipment packet for every EnumItemSlot, whether or not the slot changed or holds
     * an item, so a single bundle carries the full equipment state. A null slot is sent with
     * ItemStack.a in its place.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_15_R1.ItemStack item = this.getNmsEntity().getEquipment(slot);
            if (item == null)
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, net.minecraft.server.v1_15_R1.ItemStack.a));
            else
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, item));
        }
        return packets;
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
