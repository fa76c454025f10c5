/*
 * Bridges the 1_13_R2 server's Bukkit events to the plugin's own event classes. Each handler
 * copies the incoming event's data and its current cancellation or use flags into a custom event,
 * fires it synchronously through the plugin manager, then writes the custom event's results back,
 * so listeners of the custom events can change the outcome of the original.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2;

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
    public void onBlockDropItemEvent(BlockBreakEvent event) {
        // The drop-items flag travels both ways along with cancellation, so a custom listener can
        // stop drops without cancelling the break.
        BlockBreakEventCP newEvent = new BlockBreakEventCP(event.getBlock(), event.getPlayer());
        newEvent.setCancelled(event.isCancelled());
        newEvent.setDropItems(event.isDropItems());
        Bukkit.getPluginManager().callEvent(newEvent);

        // Copying back after callEvent is what makes custom listeners' decisions take effect;
        // passing state in first keeps an earlier cancellation visible to them.
        event.setCancelled(newEvent.isCancelled());
        event.setDropItems(newEvent.isDropItems());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        LegacyPlayerInteractAtEntityEvent legacy = new LegacyPlayerInteractAtEntityEvent(
                event.getPlayer(),
                event.getRightClicked(),
                event.getClickedPosition(),
                event.getHand()
        );
        legacy.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacy);
        event.setCancelled(legacy.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        LegacyPlayerInteractEvent legacy = new LegacyPlayerInteractEvent(
                event.getPlayer(),
                event.getItem(),
                event.getAction(),
                event.getClickedBlock(),
                event.getBlockFace(),
                event.useInteractedBlock(),
                event.useItemInHand(),
                event.getHand()
        );
        // The two use flags are set again after construction and read back afterwards; the
        // clicked-block flag returns through getUseClickedBlock.
        legacy.setUseInteractedBlock(event.useInteractedBlock());
        legacy.setUseItemInHand(event.useItemInHand());
        Bukkit.getPluginManager().callEvent(legacy);
        event.setUseInteractedBlock(legacy.getUseClickedBlock());
        event.setUseItemInHand(legacy.getUseItemInHand());
    }

    /**
     * Relays EntityResurrectEvent so a custom listener can cancel a resurrection; it shares its
     * name with the swap handler below, which Java allows because the parameter types differ.
     */
    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent e) {
        LegacyEntityResurrectEvent legacy = new LegacyEntityResurrectEvent(e.getEntity());
        legacy.setCancelled(e.isCancelled());
        Bukkit.getPluginManager().callEvent(legacy);
        e.setCancelled(legacy.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent e) {
        // Main-hand and off-hand items are passed in, but only cancellation is read back.
        LegacyPlayerSwapHandItemsEvent legacy = new LegacyPlayerSwapHandItemsEvent(e.getPlayer(), e.getMainHandItem(), e.getOffHandItem());
        legacy.setCancelled(e.isCancelled());
        Bukkit.getPluginManager().callEvent(legacy);
        e.setCancelled(legacy.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent e) {
        // The target gliding state is passed in; cancelling keeps the entity in its current glide
        // state.
        LegacyEntityToggleGlideEvent legacy = new LegacyEntityToggleGlideEvent(e.getEntity(), e.isGliding());
        legacy.setCancelled(e.isCancelled());
        Bukkit.getPluginManager().callEvent(legacy);
        e.setCancelled(legacy.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent e) {
        // The original's block list object is handed over as is, while yield and cancellation are
        // copied back after the call.
        LegacyBlockExplodeEvent legacy = new LegacyBlockExplodeEvent(e.getBlock(), e.blockList(), e.getYield());
        legacy.setCancelled(e.isCancelled());
        Bukkit.getPluginManager().callEvent(legacy);
        e.setYield(legacy.getYield());
        e.setCancelled(legacy.isCancelled());
    }
}
