/*
 * Bridges six Bukkit events to plugin-defined counterparts. Each handler builds the counterpart
 * from the original's data, copies the original's current outcome into it, fires it through the
 * plugin manager, then writes the counterpart's outcome back onto the original, so a counterpart
 * listener can cancel or change the real event. The copy-in must come before callEvent so
 * listeners see earlier cancellations, and the copy-back must come after it; Bukkit runs callEvent
 * synchronously, so the outcome is settled when it returns. The handlers keep no state between
 * calls.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1;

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
	public void onBlockBreakEvent(BlockBreakEvent event) {
		BlockBreakEventCP endEvent = new BlockBreakEventCP(event.getBlock(), event.getPlayer());
		// An already cancelled break reaches counterpart listeners as cancelled, and because the
		// flag is written back unconditionally, a counterpart listener can also uncancel it.
		endEvent.setCancelled(event.isCancelled());
		Bukkit.getPluginManager().callEvent(endEvent);
		event.setCancelled(endEvent.isCancelled());
	}

	@EventHandler
	public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
		LegacyPlayerInteractAtEntityEvent endEvent = new LegacyPlayerInteractAtEntityEvent(event.getPlayer(), event.getRightClicked(), event.getClickedPosition(), event.getHand());
		endEvent.setCancelled(event.isCancelled());
		Bukkit.getPluginManager().callEvent(endEvent);
		event.setCancelled(endEvent.isCancelled());
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		LegacyPlayerInteractEvent endEvent = new LegacyPlayerInteractEvent(event.getPlayer(), event.getItem(), event.getAction(), event.getClickedBlock(), event.getBlockFace(), event.useInteractedBlock(), event.useItemInHand(), event.getHand());
		// This event is steered by use-block and use-item results rather than a single cancel
		// flag, so those two values are carried in and afterwards read back through
		// getUseClickedBlock and getUseItemInHand.
		endEvent.setUseInteractedBlock(event.useInteractedBlock());
		endEvent.setUseItemInHand(event.useItemInHand());
		Bukkit.getPluginManager().callEvent(endEvent);
		event.setUseInteractedBlock(endEvent.getUseClickedBlock());
		event.setUseItemInHand(endEvent.getUseItemInHand());
	}

	@EventHandler
	public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
		LegacyPlayerSwapHandItemsEvent endEvent = new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem());
		endEvent.setCancelled(event.isCancelled());
		Bukkit.getPluginManager().callEvent(endEvent);
		event.setCancelled(endEvent.isCancelled());
	}

	@EventHandler
	public void onEntityToggleGlide(EntityToggleGlideEvent event) {
		LegacyEntityToggleGlideEvent endEvent = new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding());
		endEvent.setCancelled(event.isCancelled());
		Bukkit.getPluginManager().callEvent(endEvent);
		event.setCancelled(endEvent.isCancelled());
	}

	@EventHandler
	public void onBlockExplode(BlockExplodeEvent event) {
		LegacyBlockExplodeEvent endEvent = new LegacyBlockExplodeEvent(event.getBlock(), event.blockList(), event.getYield());
		endEvent.setCancelled(event.isCancelled());
		Bukkit.getPluginManager().callEvent(endEvent);
		// Besides cancellation, the counterpart's yield is written back, letting a counterpart
		// listener change the drop yield of the real explosion.
		event.setYield(endEvent.getYield());
		event.setCancelled(endEvent.isCancelled());
	}
}
