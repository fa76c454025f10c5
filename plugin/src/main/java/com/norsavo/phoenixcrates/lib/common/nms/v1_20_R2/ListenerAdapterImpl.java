/*
 * Mirrors Bukkit events into the plugin's own event types. Each handler builds a mirror event and
 * copies in the Bukkit event's current mutable state. It then fires the mirror through the plugin
 * manager, which runs its listeners before callEvent returns, and finally copies the outcome back
 * onto the Bukkit event. The order matters: without the copy-in, listeners of the mirror would not
 * see an earlier cancellation, and without the copy-back their changes would be lost. The handlers
 * use default @EventHandler settings, so they also run for events that are already cancelled.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2;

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

    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent event) {
        BlockBreakEventCP cpEvent = new BlockBreakEventCP(event.getBlock(), event.getPlayer());
        // Both cancellation and the drop-items flag travel in and back out, so a listener of the
        // mirror can suppress drops without cancelling the break.
        cpEvent.setCancelled(event.isCancelled());
        cpEvent.setDropItems(event.isDropItems());
        Bukkit.getPluginManager().callEvent(cpEvent);
        event.setCancelled(cpEvent.isCancelled());
        event.setDropItems(cpEvent.isDropItems());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        LegacyPlayerInteractAtEntityEvent legacyEvent = new LegacyPlayerInteractAtEntityEvent(
                event.getPlayer(),
                event.getRightClicked(),
                event.getClickedPosition(),
                event.getHand());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        LegacyPlayerInteractEvent legacyEvent = new LegacyPlayerInteractEvent(
                event.getPlayer(),
                event.getItem(),
                event.getAction(),
                event.getClickedBlock(),
                event.getBlockFace(),
                event.useInteractedBlock(),
                event.useItemInHand(),
                event.getHand()
        );
        legacyEvent.setUseInteractedBlock(event.useInteractedBlock());
        legacyEvent.setUseItemInHand(event.useItemInHand());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // The clicked-block result is read back through getUseClickedBlock and applied as the
        // interacted-block result.
        event.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        event.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent event) {
        LegacyEntityResurrectEvent legacyEvent = new LegacyEntityResurrectEvent(event.getEntity());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        LegacyPlayerSwapHandItemsEvent legacyEvent = new LegacyPlayerSwapHandItemsEvent(
                event.getPlayer(),
                event.getMainHandItem(),
                event.getOffHandItem()
        );
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        LegacyEntityToggleGlideEvent legacyEvent = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // The block list is passed as returned by blockList(). Unlike yield, it has no copy-back
        // step after the call.
        LegacyBlockExplodeEvent legacyEvent = new LegacyBlockExplodeEvent(
                event.getBlock(),
                event.blockList(),
                event.getYield()
        );
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // Yield is written back before cancellation, so a listener's yield change lands even when
        // it also cancels.
        event.setYield(legacyEvent.getYield());
        event.setCancelled(legacyEvent.isCancelled());
    }
}
