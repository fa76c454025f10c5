/*
 * Bridges Bukkit events on server build v1_16_R2 to the plugin's own event types. Each handler
 * makes one round trip: it builds the custom event from the Bukkit one, copies in the current
 * cancel or use state, fires it through the plugin manager, then copies the outcome back. Through
 * this, listeners of the custom events can cancel or change the underlying Bukkit event. The
 * handlers set no priority or ignoreCancelled, so they run at normal priority even for events
 * already cancelled, and pass that state on.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2;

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
        // The custom event is built from block and player only, so the cancel and drop state are
        // copied in separately before it is fired.
        BlockBreakEventCP cpEvent = new BlockBreakEventCP(event.getBlock(), event.getPlayer());

        cpEvent.setCancelled(event.isCancelled());
        cpEvent.setDropItems(event.isDropItems());

        // Listeners run synchronously inside this call, so the values read back below already hold
        // their changes.
        Bukkit.getPluginManager().callEvent(cpEvent);

        // Both the cancel flag and the drop-items flag are written back, so a listener can allow
        // the break but suppress its drops.
        event.setCancelled(cpEvent.isCancelled());
        event.setDropItems(cpEvent.isDropItems());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        LegacyPlayerInteractAtEntityEvent legacyEvent = new LegacyPlayerInteractAtEntityEvent(event.getPlayer(), event.getRightClicked(), event.getClickedPosition(), event.getHand());

        legacyEvent.setCancelled(event.isCancelled());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The use results are passed to the constructor and set again on the next lines. The
        // write-back reads the block decision through getUseClickedBlock.
        LegacyPlayerInteractEvent legacyEvent = new LegacyPlayerInteractEvent(event.getPlayer(), event.getItem(), event.getAction(), event.getClickedBlock(), event.getBlockFace(), event.useInteractedBlock(), event.useItemInHand(), event.getHand());

        legacyEvent.setUseInteractedBlock(event.useInteractedBlock());
        legacyEvent.setUseItemInHand(event.useItemInHand());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        // Only the two use results are written back; no separate cancel flag is copied for this
        // event.
        event.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        event.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    /**
     * This overload takes EntityResurrectEvent and bridges it to the legacy resurrect event.
     * Bukkit picks each handler by its parameter type, so it may share a name with the swap
     * handler below.
     */
    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent event) {
        LegacyEntityResurrectEvent legacyEvent = new LegacyEntityResurrectEvent(event.getEntity());

        legacyEvent.setCancelled(event.isCancelled());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        // A cancelled legacy event cancels the resurrection itself.
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        // The item objects are handed over as they are, and only the cancel state is read back
        // afterwards.
        LegacyPlayerSwapHandItemsEvent legacyEvent = new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());

        legacyEvent.setCancelled(event.isCancelled());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        // The new gliding state is passed into the legacy event, and cancelling it cancels the
        // glide toggle.
        LegacyEntityToggleGlideEvent legacyEvent = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());

        legacyEvent.setCancelled(event.isCancelled());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // The block list is passed in as returned by blockList(). Both yield and cancel are read
        // back afterwards.
        LegacyBlockExplodeEvent legacyEvent = new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());

        legacyEvent.setCancelled(event.isCancelled());

        Bukkit.getPluginManager().callEvent(legacyEvent);

        event.setYield(legacyEvent.getYield());
        event.setCancelled(legacyEvent.isCancelled());
    }
}
