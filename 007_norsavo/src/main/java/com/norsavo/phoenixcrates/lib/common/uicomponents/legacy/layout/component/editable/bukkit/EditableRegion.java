/*
 * Edits a Region by having the player click two blocks in the world instead of choosing inside the
 * inventory. The left-click action closes the inventory and registers a per-viewer event listener.
 * In that listener a left click records the first corner and a right click records the second. A
 * delayed task ends the session if it isn't finished in time. cachedListeners, keyed by player
 * UUID, is the shared state: an entry means a session is active, which blocks duplicates and lets
 * both the timeout and completion unregister the right listener. When the session completes, the
 * value becomes Region(first, second) and the container reopens.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Region;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XSound;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitTask;

public class EditableRegion extends EditableObject<Region> {
    /**
     * Holds one entry per viewer, from registration until completion or expiry.
     */
    private Map<UUID, Listener> cachedListeners;

    public EditableRegion(CustomLayout layout, ComponentData data, Supplier<Region> object) {
        super(layout, data, null, object);
        this.cachedListeners = new HashMap<>();
        this.setClickAction(ClickAction.SET(ClickAction.ClickType.LEFT, Translatable.key("labels.region")), context -> {
            Player viewer = context.getViewer();
            viewer.closeInventory();
            // A viewer who already has a session only gets the inventory closed, so each player
            // never has more than one listener.
            if (this.cachedListeners.containsKey(viewer.getUniqueId())) {
                return;
            }
            viewer.sendMessage("§aYou have just joined a session to set a region.");
            viewer.sendMessage("§e\"Left-Click\" §aand §e\"Right-Click\" §aon blocks to set the region.");
            Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aLeft-Click to define the first position", 0, 2400, 0);
            // The delay of 2400 ticks is two minutes at the normal 20 ticks per second. The task
            // does nothing if the viewer has gone offline or the session already finished.
            BukkitTask task = Bukkit.getScheduler().runTaskLater(this.layout.getPlugin(), () -> {
                if (!viewer.isOnline() || !this.cachedListeners.containsKey(viewer.getUniqueId())) {
                    return;
                }
                viewer.sendMessage("§eRegion editing session expired.");
                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                // remove returns the listener it drops, so the listener is unregistered from every
                // handler list in the same step.
                HandlerList.unregisterAll(this.cachedListeners.remove(viewer.getUniqueId()));
            }, 2400);
            Listener listener = new Listener() {
                // The corners live in this anonymous listener, so each viewer's session keeps its
                // own pair.
                private Location first, second;

                @EventHandler
                public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                    // Once both corners are set, later interactions are ignored.
                    if (first != null && second != null) { return; }
                    // Only main-hand clicks that hit a block are counted.
                    if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null) {
                        return;
                    }
                    Player player = event.getPlayer();
                    // The listener is registered plugin-wide and sees every player's clicks, so it
                    // filters down to the session owner.
                    if (!viewer.equals(player)) {
                        return;
                    }
                    // Cancelling the event stops the world from acting on a click meant only to
                    // mark a corner.
                    event.setCancelled(true);
                    // Order is enforced. A left click sets the first corner only once, and a right
                    // click is rejected until the first corner exists.
                    if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                        if (first != null) {
                            player.sendMessage("§cYou have already registered the first position, set the second one now. (Right-Click)");
                            return;
                        }
                        first = event.getClickedBlock().getLocation();
                        player.sendMessage("§aThe first position has been registered.");
                        player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);
                        Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aRight-Click to define the second position", 0, 2400, 0);
                    } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        if (first == null) {
                            player.sendMessage("§cYou haven't registered the first position yet. (Left-Click)");
                            return;
                        }
                        try {
                            second = event.getClickedBlock().getLocation();
                            player.sendMessage("§aThe second position has been registered.");
                            player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);
                            // setValue can throw, for example from a modifier. The reopen and
                            // cleanup steps below run only if it succeeds.
                            EditableRegion.this.setValue(context.getContainerView(), new Region(first, second));
                            context.getContainerView().getContainer().open(viewer);
                            // The timeout is cancelled before the session is torn down, so it
                            // cannot later report expiry for a session that already completed.
                            task.cancel();
                            HandlerList.unregisterAll(this);
                            EditableRegion.this.cachedListeners.remove(viewer.getUniqueId());
                            Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                        } catch(Exception exception) {
                            viewer.sendMessage(new String[]{"§cAn error has occurred:", exception.getMessage()});
                        }
                    }
                }
            };
            Bukkit.getPluginManager().registerEvents(listener, this.layout.getPlugin());
            this.cachedListeners.put(viewer.getUniqueId(), listener);
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        if (this.getValue() == null) {
            // Shown when no region has been set yet.
            return translate(Translatable.key("layout.displays.region.empty"));
        }
        // The placeholders are filled with the region's world name and its minimum and maximum
        // positions.
        return translate(Translatable.key("layout.displays.region.populated", "%world%", this.getValue().getWorld().getName(), "%minimum%", this.getValue().getMinimumPosition(), "%maximum%", this.getValue().getMaximumPosition()));
    }

    private List<String> translate(Translatable key) {
        return Arrays.asList(this.t(key));
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<UUID, Listener> getCachedListeners() {
        return this.cachedListeners;
    }
}
