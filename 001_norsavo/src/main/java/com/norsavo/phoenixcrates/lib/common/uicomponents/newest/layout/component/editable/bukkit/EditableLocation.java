package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * This class allows for the editing of Bukkit Location objects.
 */
public class EditableLocation extends EditableObject<Location> {
    private final ActionType actionType;
    /**
     * Holds at most one open location session per viewer UUID. The entry is removed when a session
     * completes or expires.
     */
    private Map<UUID, Listener> cachedListeners = new HashMap<>();

    /**
     * Create a new EditableLocation.
     *
     * @param data   The ComponentData for this component.
     * @param object A Supplier that returns the initial value of this component.
     * @deprecated Use {@link #EditableLocation(SlotCompound, ComponentData, Location)} instead.
     */
    @Deprecated
    public EditableLocation(ComponentData data, Supplier<Location> object) {
        // The supplier is read once here. Later changes to what it returns are not tracked.
        this(new SlotCompound(data.getSlot()), data, object.get());
    }

    /**
     * Create a new EditableLocation with a specified ActionType.
     *
     * @param data       The ComponentData for this component.
     * @param actionType The ActionType for this component.
     * @param object     A Supplier that returns the initial value of this component.
     * @deprecated Use {@link #EditableLocation(SlotCompound, ComponentData, ActionType, Location)} instead.
     */
    @Deprecated
    public EditableLocation(ComponentData data, ActionType actionType, Supplier<Location> object) {
        this(new SlotCompound(data.getSlot()), data, actionType, object.get());
    }

    /**
     * Create a new EditableLocation.
     *
     * @param slot   The SlotCompound to use for this component.
     * @param data   The ComponentData for this component.
     * @param object The initial value of this component.
     */
    public EditableLocation(SlotCompound slot, ComponentData data, Location object) {
        this(slot, data, ActionType.SHIFT_TO_DEFINE, object);
    }

    /**
     * Create a new EditableLocation with a specified ActionType.
     *
     * @param slot       The SlotCompound to use for this component.
     * @param data       The ComponentData for this component.
     * @param actionType The ActionType for this component.
     * @param object     The initial value of this component.
     */
    public EditableLocation(SlotCompound slot, ComponentData data, ActionType actionType, Location object) {
        // The key is null, so this location is never synced through view metadata.
        this(slot, data, actionType, new MutableData<>(null, object));
    }

    /**
     * Create a new EditableLocation with a specified ActionType.
     *
     * @param slot        The SlotCompound to use for this component.
     * @param data        The ComponentData for this component.
     * @param actionType  The ActionType for this component.
     * @param mutableData The MutableData object that contains the initial value of this component.
     */
    public EditableLocation(SlotCompound slot, ComponentData data, ActionType actionType, MutableData<Location> mutableData) {
        super(slot, data, null, mutableData);
        this.actionType = actionType;
        setClickAction(ClickAction.SET(ClickAction.ClickType.LEFT, Translatable.key("labels.location")), context -> {
            Player viewer = context.getViewer();
            // The inventory closes before the session check. A click while a session is already
            // open therefore only closes the inventory.
            viewer.closeInventory();
            // An existing session is kept, and no second listener is registered for the same
            // viewer.
            if (cachedListeners.containsKey(viewer.getUniqueId())) return;
            if (actionType == ActionType.SHIFT_TO_DEFINE) {
                viewer.sendMessage("§aYou have just joined a session to set a location.");
                viewer.sendMessage("§e\"Sneak + Left-Click\" §ato set the location.");
                // The title stays for 2400 ticks, the same delay as the expiry task: 2400 / 20 =
                // 120 seconds at the normal tick rate.
                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aSneak + Left-Click", 0, 2400, 0);
                Listener listener = new Listener() {
                    // The expiry timer starts when the listener is built. A successful capture
                    // cancels it.
                    private final Task task = context.getContainerView().getPlugin().getScheduler().runSync(() -> {
                        // Expired
                        if (!viewer.isOnline() || !EditableLocation.this.cachedListeners.containsKey(viewer.getUniqueId())) return;
                        viewer.sendMessage("§eLocation editing session expired.");
                        // A 10-tick blank title replaces the long session title.
                        Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                        EditableLocation.this.cachedListeners.remove(viewer.getUniqueId());
                        HandlerList.unregisterAll(this);
                    }, 2400L);

                    // Cancels a sneaking left-click on a block, so the block is not hit while the
                    // position is being defined.
                    @EventHandler(ignoreCancelled = true)
                    protected void onPlayerInteract(PlayerInteractEvent event) {
                        Player player = event.getPlayer();
                        if (!viewer.equals(player)) return;
                        if (player.isSneaking() && event.getAction() == Action.LEFT_CLICK_BLOCK)
                            event.setCancelled(true);
                    }

                    @EventHandler(ignoreCancelled = true)
                    protected void onPlayerLeftClick(PlayerAnimationEvent event) {
                        Player player = event.getPlayer();
                        if (!viewer.equals(player)) return;
                        if (player.isSneaking()) {
                            try {
                                // Modifiers and validators apply. If they throw, the session stays
                                // open and the viewer can try again.
                                setValue(viewer.getLocation());
                                context.getContainerView().getContainer().open(EditableLocation.this.getContainerView());
                                task.cancel();
                                // Unregistering is scheduled one tick later instead of running
                                // inside this handler.
                                getPlugin().getScheduler().runSync(() -> getPlugin().getEventBus().unregisterListener(this), 1L);
                                player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);
                                EditableLocation.this.cachedListeners.remove(viewer.getUniqueId());
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                                event.setCancelled(true);
                            } catch (Exception e) {
                                viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                            }
                        }
                    }
                };
                getPlugin().getEventBus().registerListener(listener);
                cachedListeners.put(viewer.getUniqueId(), listener);
            } else if (actionType == ActionType.CLICK_TO_DEFINE) {
                viewer.sendMessage("§aYou have just joined a session to set a location.");
                viewer.sendMessage("§e\"Left/Right-Click\" §aa block to set the location.");
                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§aLeft/Right-Click", 0, 2400, 0);
                Listener listener = new Listener() {
                    private Location first, second;

                    @EventHandler
                    public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                        if (first != null && second != null) return;
                        // Only main-hand clicks on a block count. Off-hand events and clicks in
                        // the air are ignored.
                        if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null)
                            return;
                        Player player = event.getPlayer();
                        if (!viewer.equals(player)) return;
                        // The click is cancelled before the value is set, so the block is not
                        // affected even when setValue fails.
                        event.setCancelled(true);
                        try {
                            player.sendMessage("§aBlock position registered.");
                            player.playSound(player.getLocation(), XSound.ENTITY_ARROW_HIT_PLAYER.parseSound(), 1, 1);
                            // Uses the clicked block's location, not the viewer's position.
                            EditableLocation.this.setValue(event.getClickedBlock().getLocation());
                            context.getContainerView().getContainer().open(viewer);
                            // This mode has no expiry task. The session ends only when a block is
                            // clicked.
                            HandlerList.unregisterAll(this);
                            EditableLocation.this.cachedListeners.remove(viewer.getUniqueId());
                            Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(viewer), "§a", "§a", 0, 10, 0);
                        } catch (Exception e) {
                            viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                        }
                    }
                };
                getPlugin().getEventBus().registerListener(listener);
                cachedListeners.put(viewer.getUniqueId(), listener);
            }
        });
        // Right-click clears the value. Because it goes through setValue, modifiers and validators
        // also receive null.
        setClickAction(ClickAction.CLEAR(ClickAction.ClickType.RIGHT, Translatable.key("labels.location")), context -> {
            try {
                setValue(null);
                context.getContainerView().updateView();
            } catch (Exception e) {
                context.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
            }
        });
    }

    /**
     * This method is called when the display of the component is requested.
     *
     * @param context The context of the view.
     * @return A list of strings that represent the display of the component.
     */
    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // A null value shows the empty display. Otherwise the world and coordinates are read from
        // the stored location.
        if (getValue().get() == null)
            return Arrays.asList(_t(Translatable.key("layout.displays.location.empty")));
        return Arrays.asList(_t(Translatable.key("layout.displays.location.populated",
                "%world%", getValue().get().getWorld().getName(),
                "%x%", getValue().get().getX(),
                "%y%", getValue().get().getY(),
                "%z%", getValue().get().getZ(),
                "%yaw%", getValue().get().getYaw(),
                "%pitch%", getValue().get().getPitch()
        )));
    }

    /**
     * Get the ActionType for this component.
     *
     * @return The ActionType for this component.
     */
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Get the cached Listeners for this component.
     *
     * @return The cached Listeners for this component.
     */
    public Map<UUID, Listener> getCachedListeners() {
        // This returns the live map. Removing an entry lets that viewer start a new session.
        return cachedListeners;
    }

    /**
     * The ActionType for this component.
     */
    public enum ActionType {
        /**
         * The user must sneak and left-click to define the location.
         */
        SHIFT_TO_DEFINE,
        /**
         * The user must click a block to define the location.
         */
        CLICK_TO_DEFINE
    }
}
