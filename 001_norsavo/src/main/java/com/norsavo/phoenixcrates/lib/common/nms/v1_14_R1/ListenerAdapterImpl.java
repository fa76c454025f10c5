/*
 * Relays seven kinds of server events to the plugin's own event types: block breaks, entity and
 * block interactions, resurrection, hand swaps, gliding and block explosions. Each handler builds
 * the matching plugin event from the incoming one and copies the incoming cancel state or outcome
 * into it. It then fires that event through the plugin manager, so listeners registered for the
 * plugin's types can change it. Finally it copies the result back onto the original event, letting
 * those listeners decide the server's outcome.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1;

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
    public void onBlockBreakEvent(BlockBreakEvent ev){
        BlockBreakEventCP event = new BlockBreakEventCP(ev.getBlock(), ev.getPlayer());
        event.setCancelled(ev.isCancelled());
        // The drop flag is copied in along with the cancel flag and both are written back, so a
        // listener can let the break happen while suppressing its drops.
        event.setDropItems(ev.isDropItems());

        Bukkit.getPluginManager().callEvent(event);

        ev.setCancelled(event.isCancelled());
        ev.setDropItems(event.isDropItems());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent ev) {
        LegacyPlayerInteractAtEntityEvent legacyEvent = new LegacyPlayerInteractAtEntityEvent(ev.getPlayer(), ev.getRightClicked(), ev.getClickedPosition(), ev.getHand());
        legacyEvent.setCancelled(ev.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        ev.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent ev) {
        LegacyPlayerInteractEvent legacyEvent = new LegacyPlayerInteractEvent(ev.getPlayer(), ev.getItem(), ev.getAction(), ev.getClickedBlock(), ev.getBlockFace(), ev.useInteractedBlock(), ev.useItemInHand(), ev.getHand());
        // PlayerInteractEvent has no separate cancel flag to copy: Bukkit derives its cancellation
        // from the interacted-block result, so copying both results in and back carries
        // cancellation with them.
        legacyEvent.setUseInteractedBlock(ev.useInteractedBlock());
        legacyEvent.setUseItemInHand(ev.useItemInHand());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        ev.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        ev.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent ev) {
        LegacyEntityResurrectEvent legacyEvent = new LegacyEntityResurrectEvent(ev.getEntity());
        legacyEvent.setCancelled(ev.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        ev.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent ev) {
        LegacyPlayerSwapHandItemsEvent legacyEvent = new LegacyPlayerSwapHandItemsEvent(ev.getPlayer(), ev.getMainHandItem(), ev.getOffHandItem());
        legacyEvent.setCancelled(ev.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        ev.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent ev) {
        LegacyEntityToggleGlideEvent legacyEvent = new LegacyEntityToggleGlideEvent(ev.getEntity(), ev.isGliding());
        legacyEvent.setCancelled(ev.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        ev.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent ev) {
        LegacyBlockExplodeEvent legacyEvent = new LegacyBlockExplodeEvent(ev.getBlock(), ev.blockList(), ev.getYield());
        legacyEvent.setCancelled(ev.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // Yield is written back before the cancel flag, so listeners can change the fraction of
        // exploded blocks that drop items as well as stop the explosion.
        ev.setYield(legacyEvent.getYield());
        ev.setCancelled(legacyEvent.isCancelled());
    }
}
