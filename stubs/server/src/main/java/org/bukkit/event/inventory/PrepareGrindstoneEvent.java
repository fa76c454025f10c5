// Stand-in for the Bukkit API: PrepareGrindstoneEvent (the grindstone's result is about to be shown).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareGrindstoneEvent extends PrepareInventoryResultEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PrepareGrindstoneEvent(InventoryView inventory, ItemStack result) {
        super(inventory, result);
    }

    @Override
    public GrindstoneInventory getInventory() {
        return (GrindstoneInventory) super.getInventory();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
