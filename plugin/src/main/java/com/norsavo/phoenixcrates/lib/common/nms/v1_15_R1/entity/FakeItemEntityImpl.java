/*
 * Wraps a server-side dropped-item entity so callers change its item stack and pickup delay
 * through the Bukkit Item view. Each change also raises the inherited metadataChanged flag, and
 * this class stores no state of its own.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;

import net.minecraft.server.v1_15_R1.EntityItem;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Dropped item whose item and pickup delay are written through its Bukkit view. Setters set
 * metadataChanged.
 */
public class FakeItemEntityImpl extends FakeEntityImpl implements FakeItemEntity {

    public FakeItemEntityImpl(JavaPlugin plugin, EntityItem nmsEntity) {
        super(plugin, FakeEntityType.DROPPED_ITEM, nmsEntity);
    }

    @Override
    public Item getBukkitEntity() {
        // The constructor only accepts an EntityItem, so the Bukkit view is expected to cast to
        // Item here.
        return (Item) nmsEntity.getBukkitEntity();
    }

    @Override
    public FakeItemEntityImpl setItemStack(ItemStack item) {
        getBukkitEntity().setItemStack(item);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeItemEntityImpl setPickupDelay(int ticks) {
        getBukkitEntity().setPickupDelay(ticks);
        metadataChanged = true;
        return this;
    }
}
