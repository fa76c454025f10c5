/*
 * Base for chest menus whose contents are rebuilt from a per-slot item array and a per-slot
 * click-handler array. A subclass fills both arrays inside setup, using the setItem and fill
 * helpers. open builds the inventory off the calling thread, copies the items in and shows it to
 * the player. A single listener, installed by register, recognises menus by their HolderWrapper
 * holder and sends clicks to the slot handlers. On open and close it also updates the viewer set
 * and the static lookup maps. Because both arrays are replaced before each setup run, setup must
 * place every item again each time.
 */
package com.norsavo.phoenixcrates.lib.common.utils.inventory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Subclasses implement setup, which runs again on every prepareInventory and updateInventorySync
 * call, so it should be repeatable and not rely on items left from an earlier run.
 */
@Deprecated
public abstract class CustomInventory {
    @Getter
    private static Map<UUID, CustomInventory> openedInventories = Maps.newHashMap();
    @Getter
    private static Multimap<ServerPlugin, CustomInventory> inventoriesInstance = ArrayListMultimap.create();
    @Getter
    protected final ServerPlugin plugin;
    @Setter
    @Getter
    private String title;
    @Getter
    private final int rows;
    @Getter
    private final int size;
    @Getter
    private ItemStack[] stacks;
    // Menu slots followed by the 36 slots of the player's own inventory
    @Getter
    private Consumer<InventoryClickEvent>[] consumers;
    @Getter
    public Consumer<Player> onPlayerCloseInventory;
    /**
     * Backed by ConcurrentHashMap, so updateInventorySync can iterate it while open or close
     * handlers change it without a ConcurrentModificationException.
     */
    @Getter
    private final Set<Player> viewers;
    @Setter
    @Getter
    private Consumer<Player> setupConsumer;
    /**
     * canPickupMenuItems leaves every click uncancelled by the pickup rule;
     * canPickupInventoryItems only allows clicks in the player's own inventory that are not
     * shift-moves into the menu.
     */
    @Setter
    @Getter
    private boolean canPickupInventoryItems, canPickupMenuItems;

    /**
     * Must be called once per plugin before menus react to clicks, because all menu behaviour
     * comes from this listener and not from the menu objects themselves.
     */
    public static void register(ServerPlugin plugin) {
        plugin.getEventBus().registerListener(new Listener() {
            @EventHandler(priority = EventPriority.LOW)
            protected void onClick(final InventoryClickEvent event) {
                Player player = (Player) event.getWhoClicked();
                Inventory inventory = player.getOpenInventory().getTopInventory();
                if (event.getClickedInventory() == null || inventory == null) {
                    return;
                }
                InventoryHolder holder = inventory.getHolder();
                if (!(holder instanceof HolderWrapper)) {
                    return;
                }
                HolderWrapper wrapper = (HolderWrapper) holder;
                CustomInventory sustainer = wrapper.getSustainer();

                // The subclass hook runs first, so cancelling the event there skips the pickup
                // rule and the slot handler entirely.
                sustainer.onMenuClick(event);
                if (event.isCancelled()) return;

                // For example, a shift-click in the player's inventory with
                // canPickupInventoryItems set gives false, so it is cancelled unless
                // canPickupMenuItems is also set.
                boolean canPickup = (player.getOpenInventory().getBottomInventory().equals(event.getClickedInventory())) && (sustainer.canPickupInventoryItems) && event.getAction() != InventoryAction.MOVE_TO_OTHER_INVENTORY;
                if (!canPickup && !sustainer.canPickupMenuItems) {
                    event.setCancelled(true);
                }

                // A click on an empty menu slot stops here without running any handler; a click on
                // a filled menu slot is always cancelled before its handler runs.
                if (event.getRawSlot() < sustainer.getSize()) {
                    ItemStack stack = sustainer.getStacks()[event.getRawSlot()];
                    if (stack == null) {
                        return;
                    }
                    event.setCancelled(true);
                }
                // Raw slots number the menu first and the player's inventory after it: in a 3-row
                // menu, raw slots 0-26 are the menu and 27-62 are the player's inventory, matching
                // the 63-entry consumers array.
                Consumer<InventoryClickEvent> consumer = sustainer.getConsumers()[event.getRawSlot()];
                if (consumer != null) {
                    // Handlers only fire when the cursor is empty (AIR), so clicking with an item
                    // held does nothing.
                    if (event.getCursor() != null && event.getCursor().getType() == Material.AIR) {
                        consumer.accept(event);
                    }
                }
            }

            @EventHandler(priority = EventPriority.LOW)
            protected void onClose(InventoryOpenEvent event) {
                Inventory inventory = event.getInventory();
                Player player = (Player) event.getPlayer();
                if (inventory == null || !(inventory.getHolder() instanceof HolderWrapper))
                    return;
                HolderWrapper wrapper = (HolderWrapper) inventory.getHolder();
                CustomInventory sustainer = wrapper.getSustainer();
                sustainer.getViewers().add(player);
                openedInventories.put(player.getUniqueId(), sustainer);
                inventoriesInstance.put(sustainer.getPlugin(), sustainer);
                sustainer.onMenuOpen(event);
            }

            @EventHandler(priority = EventPriority.LOW)
            protected void onClose(InventoryCloseEvent event) {
                Inventory inventory = event.getInventory();
                Player player = (Player) event.getPlayer();
                if (inventory == null || !(inventory.getHolder() instanceof HolderWrapper))
                    return;
                HolderWrapper wrapper = (HolderWrapper) inventory.getHolder();
                CustomInventory sustainer = wrapper.getSustainer();

                sustainer.getViewers().remove(player);
                openedInventories.remove(player.getUniqueId());
                inventoriesInstance.remove(sustainer.getPlugin(), sustainer);
                sustainer.onMenuClose(event);
            }

            @EventHandler
            protected void onPluginDisable(PluginDisableEvent event) {
                if (!(event.getPlugin() instanceof JavaPlugin)) {
                    return;
                }
                JavaPlugin plugin = (JavaPlugin) event.getPlugin();
                unregister(plugin);

            }
        });
    }

    /**
     * Closes the open inventory of each player recorded in openedInventories who is still online;
     * the close handler then clears their entries.
     */
    public static void unregister() {
        // Iterate a copy: closing an inventory removes its entry from the map
        for (UUID uuid : new ArrayList<>(openedInventories.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.closeInventory();
            }
        }
    }

    public static void unregister(JavaPlugin plugin) {
        // Iterate a copy: closing an inventory removes its entry from the map
        for (UUID uuid : new ArrayList<>(openedInventories.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.closeInventory();
            }
        }
    }

    /**
     * For example, numRows 6 gives size 54, a 54-slot item array and a 90-entry handler array (54
     * menu slots plus 36 player slots).
     */
    public CustomInventory(ServerPlugin plugin, String name, int numRows) {
        this.plugin = plugin;
        this.title = name;
        this.rows = numRows;
        this.size = numRows * 9;
        this.stacks = new ItemStack[size];
        this.consumers = new Consumer[size + 36];
        viewers = ConcurrentHashMap.newKeySet();

    }

    public void open(Player player) {
        open(player, new HolderWrapper(this));
    }

    /**
     * Returns early if the player is already a viewer, so calling it twice does not open a second
     * copy.
     */
    public void open(Player player, HolderWrapper wrapper) {
        if (getViewers().contains(player)) {
            return;
        }
        // The async worker blocks on prepareInventory, and only the final openInventory call is
        // sent back through the plugin scheduler.
        Utilities.getAsyncService().execute(() -> {
            try {
                Inventory inventory = prepareInventory(wrapper, player).get();
                plugin.getScheduler().runSync(player, () -> {
                    player.openInventory(inventory);
                });
            } catch (Exception e) {
                plugin.getLogger().error("Error opening inventory", e);
            }
        });
    }

    /**
     * Only on v1_8_R3 is the title cut to its first 32 characters; for example, a 40-character
     * title keeps characters 0-31.
     */
    private String normalizeTitle() {
        String t = this.title;
        if (ServerVersion.getCurrent() == ServerVersion.v1_8_R3) {
            if (t.length() > 32) {
                t = t.substring(0, 32);
            }
        }

        return t;
    }

    /**
     * Runs on the common ForkJoinPool via supplyAsync; the Bukkit inventory itself is created by a
     * task handed to the scheduler's runSync, while setup runs on the pool thread.
     */
    public Future<Inventory> prepareInventory(
            HolderWrapper wrapper,
            Player player
    ) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Fresh arrays discard the previous setup's items and handlers, so slots that
                // setup does not refill stay empty.
                this.stacks = new ItemStack[this.size];
                this.consumers = new Consumer[this.size + 36];
                String normalizedTitle = this.normalizeTitle();
                CompletableFuture<Inventory> future = new CompletableFuture<>();
                this.getPlugin().getScheduler().runSync(() -> {
                    try {
                        Inventory inv = Bukkit.createInventory(wrapper, CustomInventory.this.size, normalizedTitle);
                        future.complete(inv);
                    } catch (Exception e1) {
                        future.completeExceptionally(e1);
                    }
                });
                // Waits at most two seconds for the scheduled creation; a timeout or creation
                // error falls into the catch below, which logs it and makes the future yield null.
                Inventory inventory = future.get(2L, TimeUnit.SECONDS);
                wrapper.setInventory(inventory);
                // The wrapper must hold the inventory before setup runs, and the item copy must
                // come after setup, because setup is what fills stacks.
                this.setup(player, inventory);

                for (int i = 0; i < this.stacks.length; ++i) {
                    if (this.stacks[i] != null) {
                        inventory.setItem(i, this.stacks[i]);
                    }
                }

                return inventory;
            } catch (Exception ex) {
                this.plugin.getLogger().error("Error preparing inventory", ex);
                return null;
            }
        });
    }

    public abstract void setup(Player player, Inventory inventory);

    /**
     * Rebuilds a viewer's open menu in place: the arrays are reset and setup runs again against
     * the player's current top inventory. The steps after the reset are skipped when the player is
     * not in viewers.
     */
    public void updateInventorySync(Player player) {
        this.stacks = new ItemStack[this.size];
        this.consumers = new Consumer[this.size + 36];
        Inventory inventory = player.getOpenInventory().getTopInventory();
        if (inventory != null && this.getViewers().contains(player)) {
            this.setup(player, inventory);

            for (int i = 0; i < this.stacks.length; ++i) {
                // Empty slots are explicitly set to AIR so that items from the previous setup
                // disappear; writes stop at the live inventory's size.
                if (this.stacks[i] == null) {
                    if (i < inventory.getSize()) {
                        inventory.setItem(i, new ItemStack(Material.AIR));
                    }
                } else if (i < inventory.getSize()) {
                    inventory.setItem(i, this.stacks[i]);
                }
            }
            player.updateInventory();
        }
    }

    /**
     * Runs the per-player refresh once for each viewer, so setup runs again with each viewer's own
     * Player.
     */
    public void updateInventorySync() {
        this.viewers.forEach(this::updateInventorySync);
    }

    public void setItem(
            int x,
            int y,
            ItemBuilder builder,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.setItem(InventoryUtil.getPositionRaw(x, y), builder.build(), consumer);
    }

    public void setItem(
            int x,
            int y,
            ItemStack item,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.setItem(InventoryUtil.getPositionRaw(x, y), item, consumer);
    }

    public void setItem(
            int x,
            int y,
            ItemBuilder builder
    ) {
        this.setItem(InventoryUtil.getPositionRaw(x, y), builder.build(), null);
    }

    public void setItem(
            int x,
            int y,
            ItemStack item
    ) {
        this.setItem(InventoryUtil.getPositionRaw(x, y), item, null);
    }

    public void setItem(
            int slot,
            ItemBuilder builder,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.setItem(slot, builder.build(), consumer);
    }

    public void setItem(
            int slot,
            ItemStack item
    ) {
        this.setItem(slot, item, null);
    }

    public void setItem(
            int slot,
            ItemBuilder builder
    ) {
        this.setItem(slot, builder, null);
    }

    /**
     * Every other setItem overload ends here; slot must be below size or the stacks write throws
     * ArrayIndexOutOfBoundsException. A null consumer clears any handler previously set on that
     * slot.
     */
    public void setItem(
            int slot,
            ItemStack item,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.consumers[slot] = consumer;
        this.stacks[slot] = item;
    }


    public void fillMenu(
            ItemBuilder item
    ) {
        this.fillMenu(item.build(), null);
    }

    public void fillMenu(
            ItemBuilder item,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.fillMenu(item.build(), consumer);
    }

    public void fillMenu(
            ItemStack item
    ) {
        this.fillMenu(item, null);
    }

    /**
     * Fills only slots that are still null, so items placed earlier keep priority; call it after
     * the specific setItem calls.
     */
    public void fillMenu(
            ItemStack item,
            Consumer<InventoryClickEvent> consumer) {
        for (int slot = 0; slot < this.stacks.length; ++slot) {
            if (this.stacks[slot] == null) {
                this.consumers[slot] = consumer;
                this.stacks[slot] = item;
            }
        }
    }

    public void fillBorder(
            ItemBuilder item
    ) {
        this.fillBorder(item.build(), null);
    }

    public void fillBorder(
            ItemBuilder item,
            Consumer<InventoryClickEvent> consumer
    ) {
        this.fillBorder(item.build(), consumer);
    }

    public void fillBorder(
            ItemStack item
    ) {
        this.fillBorder(item, null);
    }

    /**
     * x is the 1-based column and y the 1-based row. Only empty slots are filled. In a 3-row menu
     * this fills slots 0-8 (row 1) and 9, 17, 18, 26 (columns 1 and 9).
     */
    public void fillBorder(
            ItemStack item,
            Consumer<InventoryClickEvent> consumer
    ) {
        int x = 1;
        int y = 1;

        for (int slot = 0; slot < this.stacks.length; ++slot) {
            if (this.stacks[slot] == null && (x == 1 || x == 9 || y == 1 || y == 9)) {
                this.consumers[slot] = consumer;
                this.stacks[slot] = item;
            }
            if (++x > 9) {
                x = 1;
                ++y;
            }
        }

    }

    /**
     * Overwrites column 1 even where an item exists and leaves that slot's handler unchanged; for
     * 3 rows that is slots 0, 9 and 18.
     */
    public void fillLeftBorder(
            ItemStack item
    ) {
        int x = 1;

        for (int slot = 0; slot < this.stacks.length; ++slot) {
            if (x == 1) {
                this.stacks[slot] = item;
            }
            if (++x > 9) {
                x = 1;
            }
        }

    }

    public void fillLeftBorder(
            ItemBuilder item
    ) {
        this.fillLeftBorder(item.build());
    }

    /**
     * Same as fillLeftBorder but for column 9; for 3 rows that is slots 8, 17 and 26.
     */
    public void fillRightBorder(
            ItemStack item
    ) {
        int x = 1;

        for (int slot = 0; slot < this.stacks.length; ++slot) {
            if (x == 9) {
                this.stacks[slot] = item;
            }
            if (++x > 9) {
                x = 1;
            }
        }

    }

    public void fillRightBorder(
            ItemBuilder item
    ) {
        this.fillRightBorder(item.build());
    }

    /**
     * Overwrites slots 0-8 unconditionally without touching their handlers.
     */
    public void fillTopBorder(
            ItemStack item
    ) {
        for (int slot = 0; slot < 9; ++slot) {
            this.stacks[slot] = item;
        }

    }

    public void fillBottomBorder(
            ItemBuilder item
    ) {
        this.fillBottomBorder(item.build());
    }

    /**
     * Writes the slots that InventoryUtil.getPositionRaw returns for columns 1 to 9 in row number
     * rows, overwriting existing items and leaving handlers unchanged.
     */
    public void fillBottomBorder(
            ItemStack item
    ) {
        for (int x = 1; x <= 9; ++x) {
            this.stacks[InventoryUtil.getPositionRaw(x, this.rows)] = item;
        }

    }

    public void fillTopBorder(
            ItemBuilder item
    ) {
        this.fillTopBorder(item.build());
    }


    public void onMenuOpen(
            InventoryOpenEvent event
    ) {
    }

    public void onMenuClose(
            InventoryCloseEvent event
    ) {
    }

    /**
     * Called before the default click handling; cancel the event here to take full control of the
     * click.
     */
    public void onMenuClick(
            InventoryClickEvent event
    ) {
    }

    /**
     * Holder that also carries a page number starting at 1; since it is a HolderWrapper, the
     * shared listener treats menus opened with it like any other.
     */
    public static class PaginationWrapper extends HolderWrapper {
        @Getter
        @Setter
        private int currentPage = 1;

        public PaginationWrapper(CustomInventory sustainer) {
            super(sustainer);
        }

    }

    /**
     * The holder is how the listener links a Bukkit inventory back to its CustomInventory.
     * Lombok's class-level getter supplies the getInventory that InventoryHolder requires. It
     * returns the inventory stored by prepareInventory.
     */
    @Getter
    @Setter
    public static class HolderWrapper implements InventoryHolder {
        private Inventory inventory;
        private final CustomInventory sustainer;

        public HolderWrapper(CustomInventory sustainer) {
            this.sustainer = sustainer;
        }
    }
}
