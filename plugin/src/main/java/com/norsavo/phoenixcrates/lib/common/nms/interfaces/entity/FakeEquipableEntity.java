package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import org.bukkit.inventory.ItemStack;

/**
 * A fake living entity that wears equipment. Setters record the change (hasEquipmentChanged);
 * players see it once the packet from prepareEquipmentPacket reaches them.
 */
public interface FakeEquipableEntity extends FakeLivingEntity {

    ItemStack getItemInHand();

    ItemStack getItemInOffHand();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    FakeLivingEntity setItemInHand(ItemStack item);

    FakeLivingEntity setItemInOffHand(ItemStack item);

    FakeLivingEntity setHelmet(ItemStack item);

    FakeLivingEntity setChestplate(ItemStack item);

    FakeLivingEntity setLeggings(ItemStack item);

    FakeLivingEntity setBoots(ItemStack item);

    /**
     * A packet carrying every equipment slot of this entity.
     */
    FakePacket prepareEquipmentPacket();
}
