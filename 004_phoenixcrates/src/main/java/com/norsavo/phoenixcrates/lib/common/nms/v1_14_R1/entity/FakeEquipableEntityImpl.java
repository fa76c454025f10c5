/*
 * Lets a fake armor stand or mob hold items in the six equipment slots it exposes. It reads and
 * writes those slots on the wrapped server entity, converting between Bukkit and server item
 * stacks through CraftItemStack. Every setter writes its slot and then raises equipmentChanged,
 * which stays raised until setEquipmentChanged(false) is called. prepareEquipmentPacket walks
 * every EnumItemSlot value and bundles one equipment packet per slot, so the whole set of slots is
 * sent, not just the changed ones.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_14_R1.EntityArmorStand;
import net.minecraft.server.v1_14_R1.EntityInsentient;
import net.minecraft.server.v1_14_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Dirty flag for equipment: each of the six setters sets it to true, and nothing in this class
     * sets it back; callers read it with hasEquipmentChanged and clear it with
     * setEquipmentChanged.
     */
    protected boolean equipmentChanged;

    /**
     * The two constructors accept only an armor stand or an insentient entity, the two types every
     * getter and setter below casts nmsEntity to: an armor stand takes the first branch, and
     * anything else is cast to EntityInsentient.
     */
    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Every getter and setter below has the same shape: test for EntityArmorStand, otherwise cast
     * to EntityInsentient, then address one EnumItemSlot. For example, getItemInHand on an armor
     * stand reads MAINHAND through the first branch and converts the result with toBukkit.
     */
    @Override
    public ItemStack getItemInHand() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    @Override
    public ItemStack getItemInOffHand() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    @Override
    public ItemStack getHelmet() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    @Override
    public ItemStack getChestplate() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    @Override
    public ItemStack getLeggings() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    @Override
    public ItemStack getBoots() {
        if(nmsEntity instanceof EntityArmorStand) {
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));
        }

        return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    /**
     * Setters write the converted item into the slot, raise the dirty flag and return this.
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        }

        // The flag is raised without comparing against the old item, so setting the same item
        // again still marks the equipment as changed.
        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if(nmsEntity instanceof EntityArmorStand) {
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        }
        else
        {
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        }

        equipmentChanged = true;
        return this;
    }

    /**
     * Converts a server stack to a Bukkit stack through CraftItemStack.asBukkitCopy; all six
     * getters go through here.
     */
    private ItemStack toBukkit(net.minecraft.server.v1_14_R1.ItemStack itemstack)  {
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Converts a Bukkit stack into the server type that setSlot takes, through
     * CraftItemStack.asNMSCopy; all six setters go through here.
     */
    private net.minecraft.server.v1_14_R1.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    /**
     * Reads each slot through getNmsEntity() as an EntityLiving rather than through the
     * armor-stand or insentient casts used above, adding one packet per EnumItemSlot value to a
     * single bundle.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        FakePacketsBundle packets = new FakePacketsBundle();
        for(EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_14_R1.ItemStack item = getNmsEntity().getEquipment(slot);
            // A null lookup is replaced with ItemStack.a, so a packet is still built for that slot
            // and the slot still appears in the bundle.
            if(item == null) {
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, net.minecraft.server.v1_14_R1.ItemStack.a));
            }
            else
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, item));
        }
        // Returned as one FakePacket, so the caller handles all slots through a single object.
        return packets;
    }

    @Override
    public boolean hasEquipmentChanged() {
        return equipmentChanged;
    }

    /**
     * Besides clearing the flag, this can also raise it by hand with true.
     */
    @Override
    public void setEquipmentChanged(boolean value) {
        this.equipmentChanged = value;
    }
}
