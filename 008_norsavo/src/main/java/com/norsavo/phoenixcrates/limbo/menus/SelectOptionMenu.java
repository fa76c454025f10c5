/*
 * Lets a player pick one value from a list spread over as many pages as needed. open wraps the
 * menu in a PaginationWrapper that keeps the current page. setup reads that page to draw the
 * bottom border with a back button, previous and next arrows, and the slice of options that page
 * owns. Page arrows change the page and redraw, while picking an option closes the inventory and
 * hands its object to the consumer. Each OptionItem pairs the value with the item, name and lore
 * shown for it.
 */
package com.norsavo.phoenixcrates.limbo.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@Deprecated
@Getter
@Setter
public class SelectOptionMenu<T> extends CustomInventory {

    private final List<OptionItem<T>> items;
    private final int itemRows;
    private final Consumer<T> consumer;

    /**
     * Called when the back button is clicked; it defaults to doing nothing and can be replaced
     * through the generated setter.
     */
    protected Consumer<InventoryClickEvent> backConsumer;
    protected InventoryHolder cachedHolder;

    public SelectOptionMenu(
            ServerPlugin plugin,
            String name,
            List<OptionItem<T>> items,
            Consumer<T> consumer
    ) {
        this(plugin, name, items, 3, consumer);
    }

    public SelectOptionMenu(
            ServerPlugin plugin,
            String name,
            List<OptionItem<T>> items,
            int itemRows,
            Consumer<T> consumer
    ) {
        // One row more than the option rows is reserved for the border and back button.
        super(plugin, name, 1 + itemRows);
        this.items = items;
        this.itemRows = itemRows;
        this.consumer = consumer;
        this.backConsumer = e -> {};
    }

    @Override
    public void setup(
            Player player,
            Inventory inventory
    ) {
        // The cast only holds when the inventory was opened through open, which supplies a
        // PaginationWrapper as holder.
        PaginationWrapper holder = (PaginationWrapper) inventory.getHolder();
        // Options go in columns 2 to 8, seven per row, leaving the side columns for the page
        // arrows.
        int maxItemsPerPage = this.itemRows * 7;
        // For example, 50 options with 3 rows give 21 per page and ceil(50/21) = 3 pages.
        int maxPages = (int) Math.ceil((double) this.items.size() / maxItemsPerPage);

        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
        // The back button is set after the border fill, at column 5 of the bottom row; its handler
        // reads backConsumer at click time, so a consumer set after setup still applies.
        this.fillBottomBorder(glass);
        // Back
        this.setItem(
                5,
                this.getRows(),
                ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + Translations.t("labels.go-back")[0]),
                event -> this.backConsumer.accept(event)
        );

        int paginationY = 2;
        // With five option rows the arrows move down to row 3, the middle of those rows.
        if (this.itemRows == 5) {
            paginationY = 3;
        }
        // Page 1 has no previous page, so the arrow is left out.
        if (holder.getCurrentPage() != 1) {
            // Previous page
            int previousPage = holder.getCurrentPage() - 1;
            this.setItem(
                    1,
                    paginationY,
                    ItemBuilder.of(Material.ARROW)
                            .setDisplayName(Translations.t("layout.extras.previous-page.title",
                                    "%page%", previousPage)[0]
                            ).setLore(Translations.t("layout.extras.previous-page.description")),
                    e -> {
                        // The page is read again at click time rather than captured, then the
                        // inventory is redrawn for the player so the new page shows.
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        this.updateInventorySync(player);
                    }
            );
        }

        // No next arrow on the last page, or when everything fits on one page.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            // Next page
            int nextPage = holder.getCurrentPage() + 1;
            this.setItem(
                    9,
                    paginationY,
                    ItemBuilder.of(Material.ARROW)
                            .setDisplayName(Translations.t("layout.extras.next-page.title",
                                    "%page%", nextPage)[0]
                            ).setLore(Translations.t("layout.extras.next-page.description")),
                    e -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        this.updateInventorySync(player);
                    }
            );
        }

        // Index of this page's first option: page 3 with 21 per page starts at 42, so with 50
        // options it shows the last 8.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        for (int y = 1; y <= this.itemRows; y++) {
            for (int x = 2; x <= 8; x++) {
                // Stops filling once the list runs out, leaving the rest of the page empty.
                if (i >= this.items.size()) {
                    return;
                }
                OptionItem<T> option = this.items.get(i);
                this.setItem(
                        x,
                        y,
                        ItemBuilder.of(option.display)
                                .setDisplayName(option.displayName)
                                .setLore(option.lore),
                        e -> {
                            // The inventory closes before the consumer runs, so whatever the
                            // consumer does happens with this menu already closed.
                            player.closeInventory();
                            this.consumer.accept(option.object);
                        }
                );
                i++;
            }
        }
    }

    @Override
    public void open(Player player) {
        // Each open gets a fresh wrapper, so page state is not shared between opens.
        this.open(player, new PaginationWrapper(this));
    }

    @Getter
    public static class OptionItem<T> {

        private final T object;
        private final ItemStack display;
        private final String displayName;
        private final List<String> lore;

        public OptionItem(
                T object,
                ItemStack display,
                String displayName,
                List<String> lore
        ) {
            this.object = object;
            this.display = display;
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(
                T object,
                Material material,
                String displayName,
                List<String> lore
        ) {
            this.object = object;
            // Builds a single stack of the given material.
            this.display = new ItemStack(material);
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(
                T object,
                Material material,
                String displayName,
                String[] lore
        ) {
            this.object = object;
            this.display = new ItemStack(material);
            this.displayName = displayName;
            // The array is copied into a new list.
            this.lore = Lists.newArrayList(lore);
        }

        public OptionItem(T object, XMaterial material, String displayName, List<String> lore) {
            this.object = object;
            // parseItem turns the cross-version material into a stack for the running server.
            this.display = material.parseItem();
            this.displayName = displayName;
            this.lore = lore;
        }
    }

}
