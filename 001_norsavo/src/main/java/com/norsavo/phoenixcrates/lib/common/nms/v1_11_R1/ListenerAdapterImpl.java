/*
 * Listens for six Bukkit events and dispatches each again as a matching custom event through the
 * plugin manager. Every handler follows the same order: build the custom event from the original's
 * data, copy the original's current outcome (the cancelled flag, or the use-block and use-item
 * results) into it, call it synchronously, then write the custom event's outcome back to the
 * original. That round trip lets listeners of the custom events cancel or change the real event as
 * if they had handled it directly.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.ListenerAdapter;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.BlockBreakEventCP;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyEntityToggleGlideEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractAtEntityEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerSwapHandItemsEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class ListenerAdapterImpl implements ListenerAdapter {

    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent blockBreakEvent)
    {
        BlockBreakEventCP blockBreakEventCP = new BlockBreakEventCP(blockBreakEvent.getBlock(), blockBreakEvent.getPlayer());
        // Copying cancellation in first lets custom listeners see whether an earlier handler
        // already cancelled the break.
        blockBreakEventCP.setCancelled(blockBreakEvent.isCancelled());
        Bukkit.getPluginManager().callEvent(blockBreakEventCP);
        // callEvent returns only after all listeners have run, so reading isCancelled here picks
        // up their final decision.
        blockBreakEvent.setCancelled(blockBreakEventCP.isCancelled());
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event)
    {
        LegacyPlayerInteractAtEntityEvent legacyEvent = new LegacyPlayerInteractAtEntityEvent(event.getPlayer(), event.getRightClicked(), event.getClickedPosition(), event.getHand());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event)
    {
        LegacyPlayerInteractEvent legacyEvent = new LegacyPlayerInteractEvent(
                event.getPlayer(),
                event.getItem(),
                event.getAction(),
                event.getClickedBlock(),
                event.getBlockFace(),
                event.useInteractedBlock(),
                event.useItemInHand(),
                event.getHand());
        // The outcome here is carried by the two use results rather than a cancelled flag; they
        // are set here as well as passed to the constructor.
        legacyEvent.setUseInteractedBlock(event.useInteractedBlock());
        legacyEvent.setUseItemInHand(event.useItemInHand());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // The getter names differ (getUseClickedBlock against useInteractedBlock), but both carry
        // the clicked-block result back to the original.
        event.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        event.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event)
    {
        LegacyPlayerSwapHandItemsEvent legacyEvent = new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event)
    {
        LegacyEntityToggleGlideEvent legacyEvent = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event)
    {
        LegacyBlockExplodeEvent legacyEvent = new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // Yield is written back as well as cancellation, so a listener can change how many of the
        // exploded blocks drop.
        event.setYield(legacyEvent.getYield());
        event.setCancelled(legacyEvent.isCancelled());
    }
}
