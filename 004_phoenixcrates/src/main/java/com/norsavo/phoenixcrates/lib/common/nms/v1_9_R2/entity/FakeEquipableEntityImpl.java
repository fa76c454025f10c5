/*
 * Adds six equipment slots to a living fake entity backed by either an armor stand or an
 * insentient mob. Each getter and setter picks the backing type with instanceof and reads or
 * writes one slot, converting item stacks as copies between the Bukkit and server forms. Each
 * setter raises equipmentChanged, which replaces the base class's always-false equipment flag.
 * prepareEquipmentPacket bundles one equipment packet per slot from the current contents.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_9_R2.EntityArmorStand;
import net.minecraft.server.v1_9_R2.EntityInsentient;
import net.minecraft.server.v1_9_R2.EnumItemSlot;

import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Raised by every slot setter and cleared only through setEquipmentChanged.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors limit the backing entity to these two types. The else branches below
     * depend on this, because any entity that is not an armor stand is cast to EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }
    
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }
    
    @Override
    public org.bukkit.inventory.ItemStack getItemInHand() {
        // Returns a copy of the slot's item, so changing the returned stack does not change the
        // entity; use the matching setter instead.
        if(nmsEntity instanceof EntityArmorStand) 
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public org.bukkit.inventory.ItemStack getItemInOffHand() {
        if(nmsEntity instanceof EntityArmorStand) 
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public org.bukkit.inventory.ItemStack getHelmet() {
        if(nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.HEAD));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public org.bukkit.inventory.ItemStack getChestplate() {
        if(nmsEntity instanceof EntityArmorStand) 
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.CHEST));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public org.bukkit.inventory.ItemStack getLeggings() {
        if(nmsEntity instanceof EntityArmorStand) 
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.LEGS));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public org.bukkit.inventory.ItemStack getBoots() {
        if(nmsEntity instanceof EntityArmorStand) 
            return toBukkit(((EntityArmorStand)nmsEntity).getEquipment(EnumItemSlot.FEET));
        else
            return toBukkit(((EntityInsentient)nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(org.bukkit.inventory.ItemStack item) {
        // The flag is raised even if the new item is the same as the old one.
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(org.bukkit.inventory.ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(org.bukkit.inventory.ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(org.bukkit.inventory.ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(org.bukkit.inventory.ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(org.bukkit.inventory.ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) 
            ((EntityArmorStand)nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else
            ((EntityInsentient)nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        equipmentChanged = true;
        return this;
    }
    
    private org.bukkit.inventory.ItemStack toBukkit(net.minecraft.server.v1_9_R2.ItemStack itemstack) {
        // Produces a new Bukkit stack, so the entity's own stack is never handed out.
        return CraftItemStack.asBukkitCopy(itemstack);
    }
    
    private net.minecraft.server.v1_9_R2.ItemStack toNMS(org.bukkit.inventory.ItemStack itemstack) {
        // Stores a copy, so later changes to the caller's Bukkit stack do not reach the entity.
        return CraftItemStack.asNMSCopy(itemstack);
    }

    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();
        for(EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_9_R2.ItemStack item = getNmsEntity().getEquipment(slot);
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
