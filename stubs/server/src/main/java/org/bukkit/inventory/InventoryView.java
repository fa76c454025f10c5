// Stand-in for the Bukkit API: InventoryView (the pair of inventories a player has open).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    String getTitle();

    String getOriginalTitle();

    void setTitle(String title);

    void setItem(int slot, ItemStack item);

    ItemStack getItem(int slot);

    void setCursor(ItemStack item);

    ItemStack getCursor();

    Inventory getInventory(int rawSlot);

    int convertSlot(int rawSlot);

    InventoryType.SlotType getSlotType(int slot);

    void close();

    int countSlots();
}
