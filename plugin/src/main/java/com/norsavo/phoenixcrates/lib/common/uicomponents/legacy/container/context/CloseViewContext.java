/*
 * Bundles what ContainerFrame.onClose gets: the player, the view whose inventory closed and the
 * Bukkit close event, with the view also exposed as the holder and as the way to its container.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerFrame;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Handed to ContainerFrame.onClose after the viewer closed (or replaced) the container's
 * inventory.
 */
@Getter
public class CloseViewContext {
    private final Player viewer;
    private final ContainerView containerView;
    private final InventoryCloseEvent event;

    public CloseViewContext(Player viewer, ContainerView containerView, InventoryCloseEvent event) {
        this.viewer = viewer;
        this.containerView = containerView;
        this.event = event;
    }

    /**
     * The view is the inventory's holder.
     */
    public ContainerView getHolder() {
        // Returns the same object as getContainerView.
        return containerView;
    }

    public ContainerFrame getContainer() {
        return containerView.getContainer();
    }
}
