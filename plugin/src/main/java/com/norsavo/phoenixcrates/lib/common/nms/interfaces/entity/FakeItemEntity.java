package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import org.bukkit.inventory.ItemStack;

/**
 * A fake dropped item.
 */
public interface FakeItemEntity extends FakeEntity {

    FakeItemEntity setItemStack(ItemStack item);

    /**
     * Ticks before the item could be picked up.
     */
    FakeItemEntity setPickupDelay(int ticks);
}
