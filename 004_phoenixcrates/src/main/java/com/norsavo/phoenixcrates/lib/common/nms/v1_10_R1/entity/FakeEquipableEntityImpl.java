package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEquipableEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedSpawnEntityEquipmentPacket;

import net.minecraft.server.v1_10_R1.EntityArmorStand;
import net.minecraft.server.v1_10_R1.EntityInsentient;
import net.minecraft.server.v1_10_R1.EnumItemSlot;

import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fake entity that can carry equipment. The constructors accept only an EntityArmorStand or an
 * EntityInsentient, so every getter and setter can cast to one of the two.
 */
public class FakeEquipableEntityImpl extends FakeLivingEntityImpl implements FakeEquipableEntity {

    /**
     * Set by every equipment setter and never cleared by this class. Only setEquipmentChanged
     * resets it, presumably once the equipment has been resent.
     */
    protected boolean equipmentChanged;

    /**
     * Armor stands are not EntityInsentient, so they need their own constructor.
     */
    protected FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityArmorStand nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    public FakeEquipableEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityInsentient nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Gets the item in the main hand of the fake entity.
     *
     * @return the item in the main hand. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getItemInHand() {
        // The same armor stand or insentient split is used by every accessor below. Both types
        // expose getEquipment and setSlot, but through different classes.
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.MAINHAND));
    }

    /**
     * Gets the item in the off hand of the fake entity.
     *
     * @return the item in the off hand. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getItemInOffHand() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.OFFHAND));
    }

    /**
     * Gets the helmet of the fake entity.
     *
     * @return the helmet. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getHelmet() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.HEAD));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.HEAD));
    }

    /**
     * Gets the chestplate of the fake entity.
     *
     * @return the chestplate. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getChestplate() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.CHEST));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.CHEST));
    }

    /**
     * Gets the leggings of the fake entity.
     *
     * @return the leggings. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getLeggings() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.LEGS));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.LEGS));
    }

    /**
     * Gets the boots of the fake entity.
     *
     * @return the boots. If nothing is there, air is returned.
     */
    @Override
    public ItemStack getBoots() {
        if (nmsEntity instanceof EntityArmorStand)
            return toBukkit(((EntityArmorStand) nmsEntity).getEquipment(EnumItemSlot.FEET));
        else
            return toBukkit(((EntityInsentient) nmsEntity).getEquipment(EnumItemSlot.FEET));
    }

    /**
     * Sets the item in the main hand of the fake entity.
     *
     * @param item The item to set
     * @return the fake entity (method chaining).
     */
    @Override
    public FakeLivingEntityImpl setItemInHand(ItemStack item) {
        // The item is converted with asNMSCopy, so later changes to the passed Bukkit stack do not
        // reach the entity. Call the setter again after changing the stack.
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.MAINHAND, toNMS(item));

        // Only the server-side state has changed here. Viewers see the new item once an equipment
        // packet is sent.
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Sets the off hand item for the fake entity.
     *
     * @param item The item to set.
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setItemInOffHand(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.OFFHAND, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Sets the helmet for the fake entity.
     *
     * @param item The item to set
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setHelmet(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.HEAD, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Sets the chestplate for the fake entity.
     *
     * @param item The item to set
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setChestplate(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.CHEST, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Sets the leggings for the fake entity.
     *
     * @param item The item to set
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setLeggings(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.LEGS, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Sets the boots for the fake entity.
     *
     * @param item The item to set
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setBoots(ItemStack item) {
        if (nmsEntity instanceof EntityArmorStand)
            ((EntityArmorStand) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        else
            ((EntityInsentient) nmsEntity).setSlot(EnumItemSlot.FEET, toNMS(item));
        this.equipmentChanged = true;
        return this;
    }

    /**
     * Converts an NMS item stack to a Bukkit item stack.
     *
     * @param itemstack The item stack to convert
     * @return the Bukkit item stack
     */
    private ItemStack toBukkit(net.minecraft.server.v1_10_R1.ItemStack itemstack) {
        // asBukkitCopy returns a copy, so editing the returned stack leaves the entity unchanged.
        return CraftItemStack.asBukkitCopy(itemstack);
    }

    /**
     * Converts a Bukkit item stack to an NMS item stack.
     *
     * @param itemstack The item stack to convert
     * @return the NMS item stack
     */
    private net.minecraft.server.v1_10_R1.ItemStack toNMS(ItemStack itemstack) {
        return CraftItemStack.asNMSCopy(itemstack);
    }

    /**
     * Prepares the equipment packet for the fake entity.
     */
    @Override
    public FakePacket prepareEquipmentPacket() {
        // Builds one packet per slot, six in this version, including empty slots. That way a
        // viewer's stale items are replaced too. The bundle is returned unsent.
        FakePacketsBundle packets = new FakePacketsBundle();
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            // getEquipment is available on EntityLiving, so no armor stand branch is needed here.
            net.minecraft.server.v1_10_R1.ItemStack item = getNmsEntity().getEquipment(slot);
            if (item == null) {
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, null));
            } else {
                packets.addPacket(new WrappedSpawnEntityEquipmentPacket(this, slot, item));
            }
        }
        return packets;
    }

    /**
     * Checks if the equipment has changed.
     *
     * @return true if the equipment has changed, false otherwise
     */
    @Override
    public boolean hasEquipmentChanged() {
        // Being true means a setter was called since the flag was last cleared, not that any item
        // actually differs.
        return equipmentChanged;
    }

    /**
     * Sets the equipment changed flag.
     *
     * @param value The value to set
     */
    @Override
    public void setEquipmentChanged(boolean value) {
        equipmentChanged = value;
    }
}
