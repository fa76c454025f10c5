/*
 * Editable component whose value is a world location, chosen in the world rather than in the
 * inventory. A left click closes the inventory and starts a per-player session: a listener is
 * registered with the plugin and kept in cachedListeners under the viewer's UUID, and a further
 * left click is ignored while that entry exists. When the player picks a location, the value is
 * set, the container is reopened for them, and the session's listener and cache entry are removed.
 * A right click clears the value.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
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
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitTask;

public class EditableLocation extends EditableObject<Location> {

    /**
     * Fixed per component; decides which kind of session each left click starts.
     */
    private final ActionType actionType;
    /**
     * One entry per player with a running session. The entry blocks a second session for the same
     * player and is removed when the session ends.
     */
    private Map<UUID, Listener> cachedListeners = new HashMap<>();

    /**
     * Defaults to the sneak-and-swing session.
     */
    public EditableLocation(CustomLayout layout, ComponentData data, Supplier<Location> object) {
        this(layout, data, ActionType.SHIFT_TO_DEFINE, object);
    }

    public EditableLocation(CustomLayout layout, ComponentData data, ActionType actionType,
                            Supplier<Location> object) {
        super(layout, data, null, object);

        this.actionType = actionType;
        setClickAction(ClickAction.SET(ClickAction.ClickType.LEFT, Translatable.key("labels.location")), context -> {
            Player viewer = context.getViewer();

            viewer.closeInventory();
            // The inventory is closed even when a session is already running; only starting a new
            // session is skipped.
            if (cachedListeners.containsKey(viewer.getUniqueId())) return;

            if(actionType == ActionType.SHIFT_TO_DEFINE) {
                viewer.sendMessage("§aYou have just joined a session to set a location.");
                viewer.sendMessage("§e\"Sneak + Left-Click\" §ato set the location.");
                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aSneak + Left-Click", 0, 2400, 0);

                Listener listener = new Listener() {

                    // Ends the session if the player hasn't picked a location in time
                    private final BukkitTask task = Bukkit.getScheduler().runTaskLater(layout.getPlugin(), () -> {
                        // Runs 2400 ticks (120 seconds at the normal 20 ticks per second) after
                        // the listener is created. It does nothing if the player is offline or the
                        // session has already ended, because a completed session has removed its
                        // cache entry.
                        if(!viewer.isOnline() || !cachedListeners.containsKey(viewer.getUniqueId())) return;

                        viewer.sendMessage("§eLocation editing session expired.");
                        Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);

                        cachedListeners.remove(viewer.getUniqueId());
                        // Inside this lambda, this refers to the anonymous listener, so only this
                        // session's handlers are unregistered.
                        HandlerList.unregisterAll(this);
                    }, 2400);

                    @EventHandler(ignoreCancelled = true)
                    protected void onPlayerInteract(PlayerInteractEvent event) {
                        Player player = event.getPlayer();
                        if(!viewer.equals(player)) return;

                        // Only sneaking left clicks on a block are cancelled; the viewer's other
                        // interactions pass through.
                        if(player.isSneaking() && event.getAction() == Action.LEFT_CLICK_BLOCK) {
                            event.setCancelled(true);
                        }
                    }

                    @EventHandler(ignoreCancelled = true)
                    protected void onPlayerLeftClick(PlayerAnimationEvent event) {
                        Player player = event.getPlayer();
                        if(!viewer.equals(player)) return;

                        if (player.isSneaking()) {
                            try {
                                // If setValue throws, for example when a validator rejects the
                                // location, the steps below are skipped. The timeout and listener
                                // then stay in place, and another sneaking swing can retry.
                                setValue(context.getContainerView(), viewer.getLocation());
                                context.getContainerView().getContainer().open(viewer);

                                // Stops the pending timeout. The listener itself is unregistered
                                // one tick later rather than inside its own handler.
                                task.cancel();
                                Bukkit.getScheduler().runTaskLater(layout.getPlugin(), () -> HandlerList.unregisterAll(this), 1);
                                player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);
                                cachedListeners.remove(viewer.getUniqueId());
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                                event.setCancelled(true);
                            } catch (Exception e) {
                                viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                            }
                        }
                    }

                };

                Bukkit.getPluginManager().registerEvents(listener, layout.getPlugin());
                cachedListeners.put(viewer.getUniqueId(), listener);
            } else if(actionType == ActionType.CLICK_TO_DEFINE) {
                viewer.sendMessage("§aYou have just joined a session to set a location.");
                viewer.sendMessage("§e\"Left/Right-Click\" §aa block to set the location.");
                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aLeft/Right-Click", 0, 2400, 0);

                // Unlike the sneak session, this one has no timeout, so it stays registered until
                // the viewer clicks a block.
                Listener listener = new Listener() {
                    private Location first;
                    private Location second;

                   @EventHandler
                    public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                        if(first != null && second != null) return;

                        // Only main-hand clicks on a block count; clicks into the air and off-hand
                        // clicks are ignored.
                        if(event.getHand() == EquipmentSlot.HAND && event.getClickedBlock() != null) {
                            Player player = event.getPlayer();
                            if(!viewer.equals(player)) return;

                            // The click is cancelled before setValue, so it is consumed even if
                            // the value is then rejected.
                            event.setCancelled(true);
                            try {
                                player.sendMessage("§aBlock position registered.");
                                player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);

                                // Stores the clicked block's position rather than the player's, so
                                // the player's yaw and pitch are not part of the value.
                                setValue(context.getContainerView(), event.getClickedBlock().getLocation());
                                context.getContainerView().getContainer().open(viewer);

                                HandlerList.unregisterAll(this);
                                cachedListeners.remove(viewer.getUniqueId());
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                            } catch (Exception e) {
                                viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                            }
                        }
                    }
                };

                Bukkit.getPluginManager().registerEvents(listener, layout.getPlugin());
                cachedListeners.put(viewer.getUniqueId(), listener);
            }
        });

        // Setting null still runs the modifiers and calls the change listener when the current
        // value is not null. A validator that rejects null therefore makes clearing fail with a
        // chat message.
        setClickAction(ClickAction.CLEAR(ClickAction.ClickType.RIGHT, Translatable.key("labels.location")), context -> {
            try {
                setValue(context.getContainerView(), null);
                context.getContainerView().updateView();
            } catch (Exception e) {
                context.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
            }
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // The empty text appears when no location is set, either before the first pick or after a
        // right click clears it.
        if(getValue() == null) {
            return Arrays.asList(t(Translatable.key("layout.displays.location.empty")));
        }

        return Arrays.asList(t(Translatable.key("layout.displays.location.populated",
                "%world%", getValue().getWorld().getName(), "%x%", getValue().getX(), "%y%", getValue().getY(), "%z%", getValue().getZ(), "%yaw%", getValue().getYaw(), "%pitch%", getValue().getPitch())));
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Map<UUID, Listener> getCachedListeners() {
        return cachedListeners;
    }

    /**
     * SHIFT_TO_DEFINE takes the viewer's own position on a sneaking arm swing, with a timeout;
     * CLICK_TO_DEFINE takes the position of a clicked block, with no timeout.
     */
    public static enum ActionType {
        SHIFT_TO_DEFINE, CLICK_TO_DEFINE
    }
}
