/*
 * Paged picker that lays out OptionItems in a grid seven columns wide and itemRows rows high,
 * above a bottom row of border glass and a back button. open wraps the inventory in a
 * PaginationWrapper that holds the current page. setup reads that page, draws previous and next
 * arrows, and fills the grid starting from the page's offset. Arrow clicks change the page and
 * call updateInventorySync. Clicking an option closes the inventory and passes its object to the
 * consumer.
 */
package com.norsavo.phoenixcrates.deprecated;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

@Deprecated
public class SelectOptionMenu<T> extends CustomInventory {

    private final List<OptionItem<T>> items;
    private final int itemRows;
    private final Consumer<T> consumer;
    /**
     * Runs when the feather in the bottom row is clicked; it defaults to a no-op, so the button
     * works before any handler is set.
     */
    protected Consumer<InventoryClickEvent> backConsumer;
    protected InventoryHolder cachedHolder;

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, Consumer<T> consumer) {
        this(plugin, name, items, 3, consumer);
    }

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, int itemRows, Consumer<T> consumer) {
        // One row is added beyond the item rows for the bottom border, the back button and the
        // arrows' companion row.
        super(plugin, name, 1 + itemRows);
        this.items = items;
        this.itemRows = itemRows;
        this.consumer = consumer;
        this.backConsumer = event -> {};
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // This cast holds only when the menu was opened through open(Player), which supplies a
        // PaginationWrapper.
        PaginationWrapper holder = (PaginationWrapper)inventory.getHolder();

        // Columns 2 to 8 give seven slots per row. Example: 3 rows give 21 slots per page, and 45
        // items give ceil(45/21) = 3 pages. An empty list gives 0 pages, so no next arrow is
        // drawn.
        int maxItemsPerPage = 7 * itemRows;
        int maxPages = (int)Math.ceil((double)items.size() / maxItemsPerPage);

        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();

        fillBottomBorder(glass);

        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]), event -> backConsumer.accept(event));
        // The arrows sit on row 2, or on row 3 when there are five item rows; every other height
        // keeps row 2.
        int paginationY = 2;
        if(itemRows == 5) paginationY = 3;

        if(holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;

            setItem(1, paginationY, ItemBuilder.of(XMaterial.ARROW).setDisplayName(Translations.t("layout.extras.previous-page.title", "%page%", previousPage)[0]).setLore(Translations.t("layout.extras.previous-page.description")), __ -> {
                // The holder's page is read again at click time rather than taken from
                // previousPage.
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                updateInventorySync(player);
            });
        }

        // A next arrow is drawn only while a later page exists.
        if(holder.getCurrentPage() < maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, paginationY, ItemBuilder.of(XMaterial.ARROW).setDisplayName(Translations.t("layout.extras.next-page.title", "%page%", nextPage)[0]).setLore(Translations.t("layout.extras.next-page.description")), __ -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                updateInventorySync(player);
            });
        }

        // Index of the first item on the current page; for example, page 2 with 21 slots per page
        // starts at item 21.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;

        for(int y = 1; y <= itemRows; ++y) {
            for(int x = 2; x <= 8; ++x) {
                // Once the list runs out, the remaining slots on the last page stay empty.
                if(i >= items.size()) {
                    return;
                }
                OptionItem<T> option = items.get(i);
                // Each slot captures its own option, so a click delivers that option's object; the
                // inventory closes before the consumer runs.
                this.setItem(x, y, ItemBuilder.of(option.material).setDisplayName(option.displayName).setLore(option.lore), __ -> {
                    player.closeInventory();
                    consumer.accept(option.object);
                });
                ++i;
            }
        }
    }

    @Override
    public void open(Player player) {
        // Each opening gets a new wrapper, so page state is never carried over from a previous
        // opening.
        this.open(player, new PaginationWrapper(this));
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
            // The array is copied into a new mutable list, whereas the List constructor stores the
            // given list as is.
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
