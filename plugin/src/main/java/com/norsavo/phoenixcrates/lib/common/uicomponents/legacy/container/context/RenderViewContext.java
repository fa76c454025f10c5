package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Collects what one render puts in each slot: the item and, optionally, the click handler. The
 * container copies both into the view's inventory once rendering is over. Both arrays are sized to
 * the view's container type at construction.
 */
@Getter
public class RenderViewContext {
    private final ContainerFrame container;
    private final ContainerView containerView;
    private final ItemStack[] slots;
    private final Consumer<ClickViewContext>[] consumers;

    @SuppressWarnings("unchecked")
    public RenderViewContext(ContainerFrame container, ContainerView containerView) {
        this.container = container;
        this.containerView = containerView;
        int size = getContainerType().getSize();
        this.slots = new ItemStack[size];
        this.consumers = (Consumer<ClickViewContext>[]) new Consumer[size];
    }

    /**
     * Creates the inventory the view will show, held by the view so clicks can be traced back to
     * it.
     */
    public Inventory prepareInventory(ContainerView view) {
        String title = view.getContainerTitle() == null ? "" : view.getContainerTitle();
        return Bukkit.createInventory(view, view.getContainerType().getSize(), title);
    }

    public ContainerType getContainerType() {
        return containerView.getContainerType();
    }

    public Player getViewer() {
        return containerView.getViewer();
    }

    /**
     * Slots outside the container are ignored. A null consumer leaves the slot without a handler.
     */
    public void setSlot(int slot, ItemStack item, Consumer<ClickViewContext> consumer) {
        if (slot < 0 || slot >= slots.length) return;
        slots[slot] = item;
        consumers[slot] = consumer;
    }

    public void setSlot(int slot, ItemStack item) {
        setSlot(slot, item, null);
    }

    public void setSlot(int slot, ItemBuilder item, Consumer<ClickViewContext> consumer) {
        setSlot(slot, item.build(), consumer);
    }

    public void setSlot(int slot, ItemBuilder item) {
        setSlot(slot, item.build(), null);
    }

    /**
     * Grid form: x is the column (1-9), y the row (1-6).
     */
    public void setSlot(int x, int y, ItemStack item, Consumer<ClickViewContext> consumer) {
        setSlot(InventoryUtil.getPositionRaw(x, y), item, consumer);
    }

    public void setSlot(int x, int y, ItemStack item) {
        setSlot(InventoryUtil.getPositionRaw(x, y), item, null);
    }

    public void setSlot(int x, int y, ItemBuilder item, Consumer<ClickViewContext> consumer) {
        setSlot(InventoryUtil.getPositionRaw(x, y), item.build(), consumer);
    }

    public void setSlot(int x, int y, ItemBuilder item) {
        setSlot(InventoryUtil.getPositionRaw(x, y), item.build(), null);
    }
}
