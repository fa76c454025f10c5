/*
 * Lists selectable options in pages of seven per row, with a bottom border row that holds a back
 * button, and arrows to move between pages. open attaches a fresh PaginationWrapper as the
 * inventory holder. setup reads the current page from that holder each time it draws, so page
 * state lives in the holder and not in the menu. Clicking an option closes the inventory and
 * passes its object to the consumer. The back button hands the click event to backConsumer, which
 * does nothing until it is replaced through setBackConsumer.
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

/**
 * Menu used to select an option
 * @param <T> Selectable object type
 */
@Deprecated
public class SelectOptionMenu<T> extends CustomInventory {

    private final List<OptionItem<T>> items;
    private final int itemRows;
    private final Consumer<T> consumer;
    /**
     * Defaults to a no-op, so the back button does nothing until a handler is set.
     */
    protected Consumer<InventoryClickEvent> backConsumer;
    protected InventoryHolder cachedHolder;

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, Consumer<T> consumer) {
        this(plugin, name, items, 3, consumer);
    }

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, int itemRows, Consumer<T> consumer) {
        // One row is added for the bottom border and back button, so three item rows give a
        // four-row inventory.
        super(plugin, name, 1 + itemRows);
        this.items = items;
        this.itemRows = itemRows;
        this.consumer = consumer;
        this.backConsumer = event -> {};
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder must be the PaginationWrapper created by open(Player); any other holder would
        // fail this cast.
        PaginationWrapper wrapper = ((PaginationWrapper) inventory.getHolder());
        int maxItemsPerPage = (itemRows * 7);
        // The page count rounds up: 22 options with 3 item rows (21 per page) give 2 pages, and an
        // empty list gives 0 pages.
        int maxPages = (int) Math.ceil((double) items.size()/(maxItemsPerPage));

        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
        fillBottomBorder(glass);

        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), event -> {
            this.backConsumer.accept(event);
        });

        // Arrows sit on row 2 of the side columns, or on row 3 when there are five item rows.
        int paginationY = 2;
        if (itemRows == 5) {
            paginationY = 3;
        }

        if (wrapper.getCurrentPage() != 1) {
            int previousPage = wrapper.getCurrentPage() - 1;
            setItem(1, paginationY, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                    .setLore(Translations.t("layout.extras.previous-page.description")), click -> {
                wrapper.setCurrentPage(wrapper.getCurrentPage() - 1);
                // The page number changes on the holder before updateInventorySync is asked to
                // refresh the player's view.
                updateInventorySync(player);
            });
        }

        // The next arrow is hidden on the last page and when there is exactly one page.
        if (wrapper.getCurrentPage() != maxPages && maxPages != 1) {
            int nextPage = wrapper.getCurrentPage() + 1;
            setItem(9, paginationY, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0])
                    .setLore(Translations.t("layout.extras.next-page.description")), click -> {
                wrapper.setCurrentPage(wrapper.getCurrentPage() + 1);
                updateInventorySync(player);
            });
        }

        // Index of the first option on this page: page 2 with 21 per page starts at index 21.
        int i = (wrapper.getCurrentPage() - 1) * maxItemsPerPage;
        for (int y = 1; y <= itemRows; y++) {
            // Options fill columns 2 to 8 of each item row, leaving columns 1 and 9 for the
            // arrows; filling stops as soon as the list runs out.
            for (int x = 2; x <= 8; x++) {
                if (i >= items.size()) {
                    return;
                }

                OptionItem<T> option = items.get(i);
                setItem(x, y, ItemBuilder.of(option.material).setDisplayName(option.displayName).setLore(option.lore), click -> {
                    player.closeInventory();
                    consumer.accept(option.object);
                });
                i++;
            }
        }
    }

    @Override
    public void open(Player player) {
        open(player, new PaginationWrapper(this));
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

    /**
     * Pairs the value handed to the consumer with the material, name and lore shown for it.
     */
    public static class OptionItem<T> {
        private final T object;
        private final XMaterial material;
        private final String displayName;
        private final List<String> lore;

        public OptionItem(T object, XMaterial material, String displayName, List<String> lore) {
            this.object = object;
            this.material = material;
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(T object, XMaterial material, String displayName, String[] lore) {
            this.object = object;
            this.material = material;
            this.displayName = displayName;
            // The array is copied into a new mutable list, so the array itself is not kept.
            this.lore = Lists.newArrayList(lore);
        }

        public T getObject() {
            return object;
        }

        public XMaterial getMaterial() {
            return material;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getLore() {
            return lore;
        }
    }
}
