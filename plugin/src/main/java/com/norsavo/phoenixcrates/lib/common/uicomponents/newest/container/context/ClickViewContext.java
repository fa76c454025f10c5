/*
 * Passes one click to container handlers together with its viewer and ContainerView. The container
 * and inventory come from the view. Slots, click kind, items, cursor and cancellation are fetched
 * from the event on every call, so nothing is cached here.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One click inside a container's view. The accessors read through to the Bukkit event, so a
 * handler that cancels or changes the cursor acts on the real click.
 */
@Getter
public class ClickViewContext {
    private final Player viewer;
    private final ContainerView containerView;
    /**
     * The live click event; the setters below change it directly.
     */
    private final InventoryClickEvent event;

    public ClickViewContext(Player viewer, ContainerView containerView, InventoryClickEvent event) {
        this.viewer = viewer;
        this.containerView = containerView;
        this.event = event;
    }

    public AbstractContainer getContainer() {
        return containerView.getContainer();
    }

    /** The inventory of the view the click happened in. */
    public Inventory getInventory() {
        // This is the view's own inventory. It can differ from getClickedInventory, for example
        // when the click lands in the player's inventory below the view.
        return containerView.getInventory();
    }

    public int getRawSlot() {
        // Counts across the whole window, top inventory first. In a view with a 27-slot top
        // inventory, raw slot 27 is the first slot below it, while getSlot reports that slot's
        // index inside the inventory that was clicked.
        return event.getRawSlot();
    }

    public int getSlot() {
        return event.getSlot();
    }

    public ClickType getClick() {
        return event.getClick();
    }

    public InventoryAction getAction() {
        return event.getAction();
    }

    public Inventory getClickedInventory() {
        // Bukkit returns null here when the click falls outside the window.
        return event.getClickedInventory();
    }

    public ItemStack getCurrentItem() {
        return event.getCurrentItem();
    }

    public ItemStack getCursor() {
        return event.getCursor();
    }

    public void setCursor(ItemStack item) {
        // Changes the item on the cursor through the event itself.
        event.setCursor(item);
    }

    public boolean isLeftClick() {
        return event.isLeftClick();
    }

    public boolean isRightClick() {
        return event.isRightClick();
    }

    public boolean isShiftClick() {
        return event.isShiftClick();
    }

    public boolean isCancelled() {
        return event.isCancelled();
    }

    public void setCancelled(boolean cancelled) {
        // Cancelling the event stops the click from moving items in either inventory.
        event.setCancelled(cancelled);
    }
}
