/*
 * Exposes the equipment of a fake armor stand or insentient NMS entity as Bukkit item stacks,
 * converting every item through CraftItemStack copies in both directions. Each setter writes its
 * converted item into the NMS slot and raises equipmentChanged. The flag stays raised until
 * setEquipmentChanged clears it. A caller can therefore poll hasEquipmentChanged, send
 * prepareEquipmentPacket to viewers, and then reset the flag. The packet bundle always covers
 * every slot, not just the one that changed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EntityInsentient;
import net.minecraft.server.v1_12_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Dirty flag raised by every setter, whether or not the item differs from the current one; the
     * getters and prepareEquipmentPacket never reset it, only setEquipmentChanged does.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors admit only an armor stand or an insentient entity, and every getter and
     * setter relies on that, casting anything that is not an armor stand to EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public ItemStack getItemInHand() {
        // The returned stack is a fresh Bukkit copy, so editing it leaves the entity untouched; a
        // change has to go back through the matching setter.
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));
        else 
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // The Bukkit item is copied into NMS form, so later edits to the caller's stack are not
        // seen. The return type is FakeLivingEntityImpl, which lets calls be chained.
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
     * Converts with asBukkitCopy, so the NMS stack stored on the entity is never handed out
     * directly.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_12_R1.ItemStack itemstack) {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Converts with asNMSCopy; every setter stores the result of this copy, never the caller's own
     * stack.
     */
    private net.minecraft.server.v1_12_R1.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);

    }

    /**
     * Reads each slot through getNmsEntity as an EntityLiving rather than casting to the concrete
     * type, then adds one equipment packet per EnumItemSlot value to a single bundle. Empty slots
     * are included, so sending the bundle also clears slots on the client. The dirty flag is left
     * for the caller to reset.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_12_R1.ItemStack item = getNmsEntity().getEquipment(slot);
            // A null slot is replaced with ItemStack.a so that the packet constructor never
            // receives null.
            if (item == null)
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, net.minecraft.server.v1_12_R1.ItemStack.a));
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
        equipmentChanged = value;
    }
}
