/*
 * Provides a chest-menu framework on Bukkit. register installs a listener per plugin that sends
 * click, drag, open and close events to the ContainerFrame of any inventory whose holder is a
 * ContainerView. Two static maps, player UUID to open view and plugin to frames, are filled by the
 * open handler. They are emptied by the close handler, plugin disable or unregister, and each
 * frame also keeps its own viewer map. Subclasses supply onPrepare, onOpen and onRender. open runs
 * prepare, open and render on an async task and then opens the inventory on the main thread, while
 * updateView re-renders an existing inventory on the caller's thread.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class ContainerFrame {

    /**
     * Keyed by player UUID and shared by every frame of every plugin. getPlayerView reads it.
     */
    private static Map<UUID, ContainerView> CURRENT_VIEWS = Maps.newHashMap();
    /**
     * Each open event adds one plugin-to-frame entry, and ArrayListMultimap keeps duplicates, so a
     * frame with several viewers appears several times. remove(plugin, frame) on close drops one
     * such entry.
     */
    private static Multimap<JavaPlugin, ContainerFrame> REGISTERED_FRAMES = ArrayListMultimap.create();

    /**
     * Every call registers another listener, and each listener handles every event independently.
     */
    public static void register(final JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new Listener() {


        @EventHandler(priority = EventPriority.LOW)
        protected void onClick(final InventoryClickEvent event) {
            Player player = (Player) event.getWhoClicked();
            Inventory inventory = player.getOpenInventory().getTopInventory();
            // Only clicks made while the top inventory belongs to a ContainerView are handled. A
            // click with no clicked inventory is ignored.
            if (event.getClickedInventory() == null || inventory == null || !(inventory.getHolder() instanceof ContainerView)) return;

            ContainerView holder = (ContainerView) inventory.getHolder();

            ClickViewContext click = new ClickViewContext(player, holder, event);
            // The frame's onClick runs first and may cancel the event. A cancelled click skips all
            // slot handlers below.
            holder.getContainer().onClick(click);

            if (event.isCancelled()) return;

            // This cancels only when cancelOnContainerClick is on and one of these holds: the
            // click is not in the bottom inventory, other-inventory clicks are set to cancel, or
            // the action is a shift-move. For example, a shift-click in the player's own inventory
            // is cancelled whenever cancelOnContainerClick is true.
            if ((!player.getOpenInventory().getBottomInventory().equals(event.getClickedInventory())
                    || holder.isCancelOnOtherInventoryClick() || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY)
                    && holder.isCancelOnContainerClick())
                event.setCancelled(true);

            // Raw slots below the container size are top-inventory slots. Such a slot with no
            // handler ends here, and one with a handler is always cancelled so its item cannot be
            // taken.
            if (event.getRawSlot() < holder.getContainerType().getSize()) {
                if (holder.getConsumers()[event.getRawSlot()] == null) return;
                event.setCancelled(true);
            }

            // Bottom-inventory slots also reach this lookup, using their raw slot index in the
            // same consumers array.
            Consumer<ClickViewContext> consumer = holder.getConsumers()[event.getRawSlot()];
            if (consumer == null) return;

            // The handler runs only when the cursor is empty AIR. With an item on the cursor, the
            // click stays cancelled but nothing fires.
            if (event.getCursor() == null || event.getCursor().getType() != Material.AIR) return;

            consumer.accept(click);
        }

        @EventHandler(priority = EventPriority.LOW)
        protected void onClick(final InventoryDragEvent event) {
            Player player = (Player) event.getWhoClicked();
            Inventory inventory = player.getOpenInventory().getTopInventory();
            if (event.getInventory() == null || inventory == null || !(inventory.getHolder() instanceof ContainerView)) return;

            ContainerView holder = (ContainerView) inventory.getHolder();

            // The first dragged raw slot that matches a cancel rule cancels the whole drag. A slot
            // in the top inventory matches when cancelOnContainerClick is on, and a slot below
            // matches when other-inventory clicks cancel.
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < inventory.getSize() && holder.isCancelOnContainerClick()) {
                    event.setCancelled(true);
                    break;
                } else if (rawSlot >= inventory.getSize() && holder.isCancelOnOtherInventoryClick()) {
                    event.setCancelled(true);
                    break;
                }
            }
        }

        @EventHandler(priority = EventPriority.LOW)
        protected void onOpen(final InventoryOpenEvent event) {
            Inventory inventory = event.getInventory();
            Player player = (Player) event.getPlayer();
            if (inventory == null || !(inventory.getHolder() instanceof ContainerView)) return;

            ContainerView holder = (ContainerView) inventory.getHolder();
            // The static maps are filled only here, once the open event actually fires.
            CURRENT_VIEWS.put(player.getUniqueId(), holder);
            REGISTERED_FRAMES.put(holder.getPlugin(), holder.getContainer());
        }

        @EventHandler(priority = EventPriority.LOW)
        protected void onClose(final InventoryCloseEvent event) {
            Inventory inventory = event.getInventory();
            Player player = (Player) event.getPlayer();
            if (inventory == null || !(inventory.getHolder() instanceof ContainerView)) return;

            ContainerView view = (ContainerView) inventory.getHolder();

            // Cleanup happens before onClose, so inside onClose getPlayerView already returns null
            // and the viewer is gone from getViewersContext.
            CURRENT_VIEWS.remove(player.getUniqueId());
            REGISTERED_FRAMES.remove(view.getPlugin(), view.getContainer());
            view.getContainer().getViewersContext().remove(player.getUniqueId());

            CloseViewContext context = new CloseViewContext(player, view, event);
            view.getContainer().onClose(context);
        }

        @EventHandler
        protected void onPluginDisable(final PluginDisableEvent event) {
            // Any JavaPlugin being disabled triggers unregister for it, once per installed
            // listener.
            if (!(event.getPlugin() instanceof JavaPlugin)) return;
            JavaPlugin plugin = (JavaPlugin) event.getPlugin();
            unregister(plugin);
        }

    }, plugin);
    }

    public static void unregister(){
        // The keys are copied because closeInventory fires the close handler, which removes
        // entries from CURRENT_VIEWS during the loop. Both maps are cleared afterwards for players
        // who are offline.
        for (UUID uuid : new ArrayList<>(CURRENT_VIEWS.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) player.closeInventory();
        }
        CURRENT_VIEWS.clear();
        REGISTERED_FRAMES.clear();
    }

    public static void unregister(JavaPlugin plugin){
        // removeAll detaches and returns all of the plugin's frames, duplicates included. A
        // duplicate finds an already-emptied viewer map on its second pass.
        for (ContainerFrame frame : REGISTERED_FRAMES.removeAll(plugin)) {
            // Viewer keys are copied because closing fires the close handler, which removes from
            // this same map.
            for (UUID uuid : new HashSet<>(frame.getViewersContext().keySet())) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) player.closeInventory();
                // This is also removed directly, because an offline player gets no close event.
                CURRENT_VIEWS.remove(uuid);
            }
            frame.getViewersContext().clear();
        }
    }

    public static ContainerView getPlayerView(Player player){
        return CURRENT_VIEWS.get(player.getUniqueId());
    }

    public static ContainerView getPlayerView(UUID uniqueId){
        return CURRENT_VIEWS.get(uniqueId);
    }

    protected final JavaPlugin plugin;
    /**
     * Maps each player to their view of this frame. It is written by open and updateView, and
     * entries are removed by the close handler and unregister.
     */
    protected final Map<UUID, ContainerView> viewersContext = new HashMap<>();

    private boolean canPickupInventoryItems;
    private boolean canPickupMenuItems;

    public ContainerFrame(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player viewer){
        open(new ContainerView(this, viewer));
    }

    public void open(ContainerView view){
        // The build runs on an async task, so onPrepare, onOpen, onRender and onRenderSlot all run
        // off the main thread. Only openInventory is scheduled back onto it.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try{
                view.setContainer(this);

                // This snapshot lets a cancelled onOpen put the old metadata back. Non-persistent
                // keys are then wiped before onPrepare.
                Map<String, Object> oldMetadata = new HashMap<>(view.getMetadata());
                Set<String> oldPersistentKeys = new HashSet<>(view.getPersistentMetadataKeys());
                clearNonPersistentMetadata(view);

                onPrepare(view);

                OpenViewContext openContext = new OpenViewContext(this, view);
                onOpen(openContext);
                if(openContext.isCancelled()){
                    // The restore only re-sets the snapshot entries. Keys first added during
                    // prepare or open are left in place.
                    for (Map.Entry<String, Object> entry : oldMetadata.entrySet()) {
                        view.setMetadata(entry.getKey(), entry.getValue(), oldPersistentKeys.contains(entry.getKey()));
                    }
                    return;
                }

                view.setContainerType(openContext.getContainerType());
                view.setContainerTitle(openContext.getContainerTitle());

                RenderViewContext renderContext = new RenderViewContext(this, view);
                Inventory inventory = renderContext.prepareInventory(view);
                onRender(renderContext);

                // Only non-null slots are rendered here. Each slot passes through onRenderSlot
                // before being written into the fresh inventory.
                for(int i = 0; i < renderContext.getSlots().length; i++) {
                    if(renderContext.getSlots()[i] == null) continue;

                    VirtualItem item = new VirtualItem().withSlot(i).withItem(renderContext.getSlots()[i]);
                    this.onRenderSlot(renderContext, item);
                    item.render(inventory);
                }

                view.setInventory(inventory);
                view.setConsumers(renderContext.getConsumers());
                // The view is stored before opening and again after it. If this frame was already
                // open for the player, openInventory fires the close handler for the old view,
                // which removes this UUID, and the second put restores it.
                viewersContext.put(view.getViewer().getUniqueId(), view);

                Bukkit.getScheduler().runTask(plugin, () -> {
                    view.getViewer().openInventory(inventory);
                    viewersContext.put(view.getViewer().getUniqueId(), view);
                });
            }catch (Exception ex){
                // Any failure is printed on the main thread and the menu simply does not open.
                Bukkit.getScheduler().runTask(plugin, ex::printStackTrace);
            }
        });
    }

    public void updateViews(){
        // A copy is iterated because updateView removes and re-adds entries in this map.
        for (ContainerView view : new ArrayList<>(this.viewersContext.values())) {
            updateView(view);
        }
    }

    public void updateView(Player viewer){
        ContainerView view = viewersContext.get(viewer.getUniqueId());
        if (view != null) {
            updateView(view);
        }
    }

    /**
     * This re-renders into the view's existing inventory without calling onOpen, so the type and
     * title stay as they were. Unlike open, null slots are cleared to AIR.
     */
    public void updateView(ContainerView view){
        clearNonPersistentMetadata(view);
        // The viewer is absent from viewersContext while onPrepare and onRender run, and is put
        // back afterwards.
        viewersContext.remove(view.getViewer().getUniqueId());
        onPrepare(view);
        RenderViewContext renderContext = new RenderViewContext(this, view);
        onRender(renderContext);

        for(int i = 0; i < renderContext.getSlots().length; i++) {
            if(renderContext.getSlots()[i] == null) {
                view.getInventory().setItem(i, new ItemStack(Material.AIR));
            } else {
                VirtualItem item = new VirtualItem().withSlot(i).withItem(renderContext.getSlots()[i]);
                this.onRenderSlot(renderContext, item);
                item.render(view.getInventory());
            }
        }

        viewersContext.put(view.getViewer().getUniqueId(), view);
        view.setConsumers(renderContext.getConsumers());
        // Resends the inventory contents to the client.
        view.getViewer().updateInventory();
    }

    protected void clearNonPersistentMetadata(ContainerView view) {
        // The keys are copied first so that removing metadata cannot disturb the loop.
        for (String key : new HashSet<>(view.getMetadata().keySet())) {
            if (!view.getPersistentMetadataKeys().contains(key)) {
                view.removeMetadata(key);
            }
        }
    }

    /**
     * Called before every open and every update, after non-persistent metadata is cleared.
     */
    public abstract void onPrepare(ContainerView view);

    /**
     * Called only by open. It may cancel the open and supplies the container type and title.
     */
    public abstract void onOpen(OpenViewContext context);

    public abstract void onRender(RenderViewContext context);

    public void onRenderSlot(RenderViewContext context, VirtualItem item){}
    public void onClick(ClickViewContext context){}
    public void onClose(CloseViewContext context){}

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public Map<UUID, ContainerView> getViewersContext() {
        return viewersContext;
    }

    public boolean isCanPickupInventoryItems() {
        return canPickupInventoryItems;
    }

    public boolean isCanPickupMenuItems() {
        return canPickupMenuItems;
    }

    public void setCanPickupInventoryItems(final boolean canPickupInventoryItems) {
        this.canPickupInventoryItems = canPickupInventoryItems;
    }

    public void setCanPickupMenuItems(final boolean canPickupMenuItems) {
        this.canPickupMenuItems = canPickupMenuItems;
    }
}
