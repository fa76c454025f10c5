/*
 * Builds a paged chest menu that lists option items and hands the chosen item's object to a
 * consumer. The inventory has one row per item row plus a bottom row holding a glass border and a
 * back button, whose action defaults to doing nothing. setup lays out up to seven options per row
 * in columns 2 to 8, with previous and next arrows in columns 1 and 9. It reads the current page
 * from a PaginationWrapper holder. open supplies that holder, and setup casts the inventory holder
 * to it, so the menu must be opened through open.
 */
package com.norsavo.legacy.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class SelectOptionMenu<T> extends CustomInventory {
    private final List<OptionItem<T>> items;
    /**
     * Number of option rows per page; with seven columns each, 3 rows show 21 options per page.
     */
    private final int itemRows;
    private final Consumer<T> consumer;
    /**
     * Runs when the back button is clicked; starts as a no-op and can be replaced through
     * setBackConsumer.
     */
    protected Consumer<InventoryClickEvent> backConsumer;
    protected InventoryHolder cachedHolder;

    public SelectOptionMenu(ServerPlugin plugin, String title, List<OptionItem<T>> items, Consumer<T> consumer) {
        this(plugin, title, items, 3, consumer);
    }

    public SelectOptionMenu(ServerPlugin plugin, String title, List<OptionItem<T>> items, int itemRows, Consumer<T> consumer) {
        // One extra row is reserved beneath the options for the border and back button.
        super(plugin, title, 1 + itemRows);
        this.items = items;
        this.itemRows = itemRows;
        this.consumer = consumer;
        backConsumer = event -> {

        };
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();
        int maxItemsPerPage = itemRows * 7;
        // Example: 25 items and 3 rows give 21 per page and ceil(25 / 21) = 2 pages; an empty list
        // gives 0 pages.
        int maxPages = (int) Math.ceil((double) items.size() / (double) maxItemsPerPage);

        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("\u00a72")
                .build();

        fillBottomBorder(glass);

        // The back button sits in column 5 of the last row and reads backConsumer at click time,
        // so a later setBackConsumer still takes effect.
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER)
                        .setDisplayName("§6" + Translations.t("labels.go-back")[0]),
                event -> backConsumer.accept(event));

        // Arrows sit on the middle option row: row 2 by default, row 3 when there are five item
        // rows.
        int paginationY = 2;
        if (itemRows == 5) paginationY = 3;

        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, paginationY, ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                            .setLore(Translations.t("layout.extras.previous-page.description")),
                    __ -> {
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        updateInventorySync(player);
                    });
        }

        // The maxPages > 1 check keeps the next arrow hidden when all options fit on one page or
        // the list is empty.
        if (holder.getCurrentPage() != maxPages && maxPages > 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, paginationY, ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(Translations.t("layout.extras.next-page.description")),
                    __ -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        updateInventorySync(player);
                    });
        }

        // Start index of this page: page 2 with 21 per page starts at item 21, so 25 items leave 4
        // options on that page.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        for (int y = 1; y <= itemRows; y++) {
            for (int x = 2; x <= 8; x++) {
                // Stops filling once the list runs out, leaving the rest of the grid empty.
                if (i >= items.size()) return;
                OptionItem<T> option = items.get(i);

                setItem(x, y, ItemBuilder.of(option.display)
                        .setDisplayName(option.displayName)
                        .setLore(option.lore), __ -> {
                    // Clicking an option closes the menu first, then passes only its object, not
                    // the OptionItem, to the consumer.
                    player.closeInventory();
                    consumer.accept(option.object);
                });
                i++;
            }
        }
    }

    @Override
    public void open(Player player) {
        // Each call creates a new PaginationWrapper, so page state is not shared between separate
        // openings.
        open(player, new CustomInventory.PaginationWrapper(this));
    }

    /**
     * Pairs the value handed to the consumer with the item, display name and lore used to draw its
     * button.
     */
    public static class OptionItem<T> {
        private final T object;
        private final ItemStack display;
        private final String displayName;
        private final List<String> lore;

        public OptionItem(T object, ItemStack display, String displayName, List<String> lore) {
            this.object = object;
            this.display = display;
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(T object, XMaterial material, String displayName, List<String> lore) {
            this.object = object;
            this.display = material.parseItem();
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(T object, XMaterial material, String displayName, String[] lore) {
            this.object = object;
            this.display = material.parseItem();
            this.displayName = displayName;
            // The lore array is copied into a new mutable list, unlike the other constructors,
            // which keep the given list.
            this.lore = Lists.newArrayList(lore);
        }

        public T getObject() {
            return object;
        }

        public ItemStack getDisplay() {
            return display;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }
    }

    public List<OptionItem<T>> getItems() {
        return items;
    }

    public int getItemRows() {
        return itemRows;
    }

    public Consumer<T> getConsumer() {
        return consumer;
    }

    public Consumer<InventoryClickEvent> getBackConsumer() {
        return backConsumer;
    }

    public InventoryHolder getCachedHolder() {
        return cachedHolder;
    }

    public void setBackConsumer(Consumer<InventoryClickEvent> backConsumer) {
        this.backConsumer = backConsumer;
    }

    public void setCachedHolder(InventoryHolder cachedHolder) {
        this.cachedHolder = cachedHolder;
    }
}
