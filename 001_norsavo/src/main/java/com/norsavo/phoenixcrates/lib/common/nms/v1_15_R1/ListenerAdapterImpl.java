/*
 * A Bukkit listener for v1_15_R1 that mirrors several Bukkit events into the plugin's own event
 * types. Each handler builds the companion event from the Bukkit event's current state and fires
 * it through the plugin manager. It then copies the companion's mutable fields back, so listeners
 * of the companion event can change the outcome of the original. All handlers use the default
 * EventHandler settings.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1;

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

public class ListenerAdapterImpl implements ListenerAdapter
{
    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent event)
    {
        // Both the cancel flag and the drop-items flag are seeded from the Bukkit event, so the
        // companion starts from the same decisions.
        BlockBreakEventCP cpEvent = new BlockBreakEventCP(event.getBlock(), event.getPlayer());
        cpEvent.setCancelled(event.isCancelled());
        cpEvent.setDropItems(event.isDropItems());
        Bukkit.getPluginManager().callEvent(cpEvent);
        // The write-back happens after callEvent, so changes made by the companion's listeners
        // apply to the real block break.
        event.setCancelled(cpEvent.isCancelled());
        event.setDropItems(cpEvent.isDropItems());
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
        // Here the outcome flows through the two Result values, not a cancel flag. The constructor
        // receives them, and the setters then apply them again explicitly.
        LegacyPlayerInteractEvent legacyEvent = new LegacyPlayerInteractEvent(event.getPlayer(), event.getItem(), event.getAction(), event.getClickedBlock(), event.getBlockFace(), event.useInteractedBlock(), event.useItemInHand(), event.getHand());
        legacyEvent.setUseInteractedBlock(event.useInteractedBlock());
        legacyEvent.setUseItemInHand(event.useItemInHand());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        // Only these two Result values are copied back. Other fields of the companion event do not
        // affect the Bukkit event.
        event.setUseInteractedBlock(legacyEvent.getUseClickedBlock());
        event.setUseItemInHand(legacyEvent.getUseItemInHand());
    }

    /**
     * Despite its name, this handles EntityResurrectEvent. Bukkit chooses the event by parameter
     * type, so this overload and the one below receive different events.
     */
    @EventHandler
    public void onPlayerSwapHandItems(EntityResurrectEvent event)
    {
        LegacyEntityResurrectEvent legacyEvent = new LegacyEntityResurrectEvent(event.getEntity());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event)
    {
        // Only the cancel flag flows back to the Bukkit event. The hand items are passed in but
        // never read back from the companion event.
        LegacyPlayerSwapHandItemsEvent legacyEvent = new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event)
    {
        // The companion gets the gliding state the entity is switching to, and only cancellation
        // is copied back.
        LegacyEntityToggleGlideEvent legacyEvent = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setCancelled(legacyEvent.isCancelled());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event)
    {
        // The companion receives the event's block list and yield. Yield is written back before
        // cancellation, and both come from the companion after its listeners have run.
        LegacyBlockExplodeEvent legacyEvent = new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());
        legacyEvent.setCancelled(event.isCancelled());
        Bukkit.getPluginManager().callEvent(legacyEvent);
        event.setYield(legacyEvent.getYield());
        event.setCancelled(legacyEvent.isCancelled());
    }
}
