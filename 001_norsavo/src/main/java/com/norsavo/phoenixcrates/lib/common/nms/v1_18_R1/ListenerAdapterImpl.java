/*
 * Bridges Bukkit events to the plugin's own compatibility events. Each handler builds the matching
 * wrapper event from the Bukkit event and copies in its current mutable state. It then fires the
 * wrapper through the plugin manager and writes the wrapper's state back onto the original.
 * Because callEvent runs listeners before returning, anything they set on the wrapper, such as
 * cancellation, reaches the original event within the same handler call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.ListenerAdapter;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.BlockBreakEventCP;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyEntityResurrectEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyEntityToggleGlideEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractAtEntityEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerSwapHandItemsEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class ListenerAdapterImpl implements ListenerAdapter {
    // Legacy Implementation
    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent event) {
        // Cancellation and drop-items are seeded from the original, so a break already cancelled
        // by an earlier listener stays cancelled unless a wrapper listener clears it.
        BlockBreakEventCP cp = new BlockBreakEventCP(event.getBlock(), event.getPlayer());
        cp.setCancelled(event.isCancelled());
        cp.setDropItems(event.isDropItems());
        Bukkit.getPluginManager().callEvent(cp);
        event.setCancelled(cp.isCancelled());
        event.setDropItems(cp.isDropItems());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // The hand and clicked position are passed in for listeners to read; only cancellation is
        // copied back.
        LegacyPlayerInteractAtEntityEvent cp = new LegacyPlayerInteractAtEntityEvent(event.getPlayer(), event.getRightClicked(), event.getClickedPosition(), event.getHand());
        cp.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(cp);
        event.setCancelled(cp.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The use-block and use-item results are given to the constructor and then set again on
        // the wrapper. Both are copied back afterwards, so wrapper listeners can deny the block
        // use or the item use separately.
        LegacyPlayerInteractEvent cp = new LegacyPlayerInteractEvent(event.getPlayer(), event.getItem(), event.getAction(), event.getClickedBlock(), event.getBlockFace(), event.useInteractedBlock(), event.useItemInHand(), event.getHand());
        cp.setUseInteractedBlock(event.useInteractedBlock());
        cp.setUseItemInHand(event.useItemInHand());
        Bukkit.getPluginManager().callEvent(cp);
        event.setUseInteractedBlock(cp.getUseClickedBlock());
        event.setUseItemInHand(cp.getUseItemInHand());
    }

    /**
     * Bukkit matches handlers by their event parameter type, so this method and the next each
     * receive only their own event despite sharing a name.
     */
    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent event) {
        LegacyEntityResurrectEvent cp = new LegacyEntityResurrectEvent(event.getEntity());
        cp.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(cp);
        event.setCancelled(cp.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        LegacyPlayerSwapHandItemsEvent cp = new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());
        cp.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(cp);
        event.setCancelled(cp.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        // The gliding state is passed in for listeners to read; only cancellation travels back.
        LegacyEntityToggleGlideEvent cp = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());
        cp.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(cp);
        event.setCancelled(cp.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // The original event's block list is handed to the wrapper, while yield and cancellation
        // are copied back explicitly after firing.
        LegacyBlockExplodeEvent cp = new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());
        cp.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(cp);
        event.setYield(cp.getYield());
        event.setCancelled(cp.isCancelled());
    }
}
