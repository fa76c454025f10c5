/*
 * Bridges this server version's Bukkit events to the plugin's own legacy event types. Each handler
 * works the same way. It builds the legacy event from the Bukkit event's data and copies the
 * current state, such as cancellation, onto it. It then fires the legacy event through the plugin
 * manager. Finally it copies the results back onto the Bukkit event. Legacy listeners can
 * therefore cancel or change the real event, but only if this adapter is registered as a listener.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.ListenerAdapter;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyEntityToggleGlideEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractAtEntityEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerSwapHandItemsEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class ListenerAdapterImpl implements ListenerAdapter {

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event){
        LegacyPlayerInteractAtEntityEvent legacyEvent =
                new LegacyPlayerInteractAtEntityEvent(event.getPlayer(), event.getRightClicked(), event.getClickedPosition(), event.getHand());
        // Seeding the cancelled flag lets legacy listeners see, and undo, a cancel made by an
        // earlier Bukkit listener.
        legacyEvent.setCancelled(event.isCancelled());

        // callEvent runs every legacy listener before it returns. That is why the result read on
        // the next line is final.
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event){
        LegacyPlayerInteractEvent legacyEvent =
                new LegacyPlayerInteractEvent(event.getPlayer(), event.getItem(), event.getAction(), event.getClickedBlock(),
                        event.getBlockFace(), event.useInteractedBlock(), event.useItemInHand(), event.getHand());
        // The two use flags are set again after construction. The flags the legacy listeners start
        // from therefore match the Bukkit event's current values.
        legacyEvent.setUseInteractedBlock(event.useInteractedBlock());
        legacyEvent.setUseItemInHand(event.useItemInHand());

        Bukkit.getPluginManager().callEvent(legacyEvent);
        // This event has no plain cancel flag. The result is copied back through the two use
        // flags, so legacy listeners can deny the block use or the item use separately.
        event.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        event.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        LegacyPlayerSwapHandItemsEvent legacyPlayerSwapHandItemsEvent =
                new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());

        legacyPlayerSwapHandItemsEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyPlayerSwapHandItemsEvent);

        event.setCancelled(legacyPlayerSwapHandItemsEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        LegacyEntityToggleGlideEvent legacyPlayerSwapHandItemsEvent =
                new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());

        legacyPlayerSwapHandItemsEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyPlayerSwapHandItemsEvent);

        event.setCancelled(legacyPlayerSwapHandItemsEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        LegacyBlockExplodeEvent legacyBlockExplodeEvent =
                new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());

        legacyBlockExplodeEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyBlockExplodeEvent);

        // Only the yield and the cancelled flag are copied back onto the Bukkit event.
        event.setYield(legacyBlockExplodeEvent.getYield());
        event.setCancelled(legacyBlockExplodeEvent.isCancelled());
    }
}
