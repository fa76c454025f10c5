package com.norsavo.phoenixcrates.lib.common.uicomponents.newest;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/**
 * Drives every container of the plugin: one listener routes Bukkit inventory events to the
 * ContainerView holding the inventory, and the view each player has open is tracked here.
 */
public final class UiComponents {

    private static final Map<UUID, ContainerView> CURRENT_VIEWS = new ConcurrentHashMap<>();
    private static Listener listener;

    private UiComponents() {
    }

    /**
     * Registers the listener once; without it no click, drag or close reaches a container.
     */
    public static void enable(ServerPlugin plugin) {
        if (listener != null) return;
        listener = new ContainerListener();
        Bukkit.getPluginManager().registerEvents(listener, plugin.getOriginal());
    }

    /**
     * Closes every open container and stops listening. Iterates a copy because each close fires
     * an event that edits the map.
     */
    public static void disable() {
        for (UUID uuid : new ArrayList<>(CURRENT_VIEWS.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) player.closeInventory();
        }
        CURRENT_VIEWS.clear();
        if (listener != null) {
            HandlerList.unregisterAll(listener);
            listener = null;
        }
    }

    /**
     * The view the player has open, or null when no container of this framework is open.
     */
    public static ContainerView getPlayerView(UUID uniqueId) {
        return CURRENT_VIEWS.get(uniqueId);
    }

    public static ContainerView getPlayerView(Player player) {
        return getPlayerView(player.getUniqueId());
    }

    private static final class ContainerListener implements Listener {

        @EventHandler(priority = EventPriority.LOW)
        public void onClick(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player player)) return;
            Inventory top = player.getOpenInventory().getTopInventory();
            if (event.getClickedInventory() == null || top == null || !(top.getHolder() instanceof ContainerView view)) return;

            ClickViewContext click = new ClickViewContext(player, view, event);
            // The container's hook runs first, for clicks in the menu itself; if it cancels, the
            // slot handlers are skipped.
            if (event.getRawSlot() >= 0 && event.getRawSlot() < top.getSize()) {
                view.getContainer().onClick(click);
                if (event.isCancelled()) return;
            }

            // Clicks in the menu (and shift-moves into it) are cancelled unless the view opts out;
            // clicks in the player's own inventory only when that is asked too.
            boolean inBottom = player.getOpenInventory().getBottomInventory().equals(event.getClickedInventory());
            if ((!inBottom || view.isCancelOnOtherInventoryClick() || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY)
                    && view.isCancelOnContainerClick()) {
                event.setCancelled(true);
            }

            int rawSlot = event.getRawSlot();
            if (rawSlot < 0 || rawSlot >= view.getConsumers().length) return;
            Consumer<ClickViewContext> consumer = view.getConsumers()[rawSlot];
            if (consumer == null) return;
            event.setCancelled(true);

            // Slot handlers run only with an empty cursor.
            if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) return;
            consumer.accept(click);
        }

        @EventHandler(priority = EventPriority.LOW)
        public void onDrag(InventoryDragEvent event) {
            if (!(event.getWhoClicked() instanceof Player player)) return;
            Inventory top = player.getOpenInventory().getTopInventory();
            if (top == null || !(top.getHolder() instanceof ContainerView view)) return;

            // One touched slot on a protected side cancels the whole drag.
            for (int rawSlot : event.getRawSlots()) {
                if ((rawSlot < top.getSize() && view.isCancelOnContainerClick())
                        || (rawSlot >= top.getSize() && view.isCancelOnOtherInventoryClick())) {
                    event.setCancelled(true);
                    break;
                }
            }
        }

        @EventHandler(priority = EventPriority.LOW)
        public void onOpen(InventoryOpenEvent event) {
            if (!(event.getPlayer() instanceof Player player)) return;
            if (event.getInventory().getHolder() instanceof ContainerView view) {
                CURRENT_VIEWS.put(player.getUniqueId(), view);
            }
        }

        @EventHandler(priority = EventPriority.LOW)
        public void onClose(InventoryCloseEvent event) {
            if (!(event.getPlayer() instanceof Player player)) return;
            if (!(event.getInventory().getHolder() instanceof ContainerView view)) return;

            // Also fires when another inventory replaces this one, so the container forgets the
            // viewer either way.
            CURRENT_VIEWS.remove(player.getUniqueId(), view);
            view.getContainer().getViewersContext().remove(player.getUniqueId(), view);
            view.getContainer().onClose(new CloseViewContext(player, view, event));
        }
    }
}
