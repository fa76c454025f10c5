/*
 * A paged chest menu that lays out a list of options in a grid seven columns wide and hands the
 * chosen option's value to a consumer. The caller builds it with OptionItem entries, and open
 * attaches a new PaginationWrapper as the inventory holder. setup then reads the current page from
 * that holder, draws the bottom border and back button, adds previous and next arrows, and places
 * that page's options. Clicking an arrow changes the holder's page and redraws the inventory.
 * Clicking an option closes the inventory and passes the option's object to the consumer.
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

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class SelectOptionMenu<T> extends CustomInventory {

	private final List<OptionItem<T>> items;
	private final int itemRows;
	private final Consumer<T> consumer;

	protected Consumer<InventoryClickEvent> backConsumer;
	protected InventoryHolder cachedHolder;

	public SelectOptionMenu(ServerPlugin plugin, String title, List<OptionItem<T>> items, Consumer<T> consumer) {
		this(plugin, title, items, 3, consumer);
	}

	public SelectOptionMenu(ServerPlugin plugin, String title, List<OptionItem<T>> items, int itemRows,
			Consumer<T> consumer) {
		// The inventory has one row more than itemRows; that last row is the bottom border holding
		// the back button. The default of 3 option rows gives a 4-row inventory.
		super(plugin, title, 1 + itemRows);

		this.items = items;
		this.itemRows = itemRows;
		this.consumer = consumer;

		// A no-op until setBackConsumer replaces it. The back button's lambda reads this field
		// when clicked, so a later replacement still takes effect.
		this.backConsumer = (event) -> {
		};
	}

	@Override
	public void setup(Player player, Inventory inventory) {
		// The cast needs the holder to be a PaginationWrapper, as open(Player) supplies.
		CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();

		// For example, 3 rows give 21 options per page, and 22 options give ceil(22 / 21) = 2
		// pages.
		int maxItemsPerPage = this.itemRows * 7;
		int maxPages = (int) Math.ceil((double) this.items.size() / maxItemsPerPage);

		ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
		fillBottomBorder(glass);

		this.setItem(5, this.getRows(), ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6"
				+ Translations.t("labels.go-back")[0]), (event) -> backConsumer.accept(event));

		// The arrows go in columns 1 and 9. They sit on row 2, or on row 3 when there are five
		// option rows, which is the middle row for 3 or 5 rows.
		int paginationY = 2;
		if (this.itemRows == 5) paginationY = 3;

		if (holder.getCurrentPage() != 1) {
			int previousPage = holder.getCurrentPage() - 1;
			this.setItem(1, paginationY, ItemBuilder.of(XMaterial.ARROW)
					.setDisplayName(Translations.t("layout.extras.previous-page.title",
							"%page%", previousPage)[0])
					.setLore(Translations.t("layout.extras.previous-page.description")),
					(click) -> {
						holder.setCurrentPage(holder.getCurrentPage() - 1);
						this.updateInventorySync(player);
					});
		}

		// When there is only one page the next arrow is hidden, and it is also hidden on the last
		// page.
		if (holder.getCurrentPage() != maxPages && maxPages != 1) {
			int nextPage = holder.getCurrentPage() + 1;
			this.setItem(9, paginationY, ItemBuilder.of(XMaterial.ARROW)
					.setDisplayName(Translations.t("layout.extras.next-page.title",
							"%page%", nextPage)[0])
					.setLore(Translations.t("layout.extras.next-page.description")),
					(click) -> {
						holder.setCurrentPage(holder.getCurrentPage() + 1);
						this.updateInventorySync(player);
					});
		}

		// This is the index of the first option on the current page. With 21 per page, page 2
		// starts at index 21.
		int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
		for (int y = 1; y <= itemRows; y++) {
			// Columns 2 to 8 give the seven option slots, which leaves columns 1 and 9 free for
			// the arrows.
			for (int x = 2; x <= 8; x++) {
				// Returning here ends setup once the list runs out, so the last page may be only
				// partly filled.
				if (i >= items.size()) return;

				OptionItem<T> option = items.get(i);
				this.setItem(x, y, ItemBuilder.of(option.display)
						.setDisplayName(option.displayName)
						.setLore(option.lore), (event) -> {
					player.closeInventory();
					this.consumer.accept(option.object);
				});

				i++;
			}
		}
	}

	@Override
	public void open(Player player) {
		// Each open gets its own wrapper, so the page state of one opening is not shared with
		// another.
		this.open(player, new CustomInventory.PaginationWrapper(this));
	}

	public List<OptionItem<T>> getItems() {
		return this.items;
	}

	public int getItemRows() {
		return this.itemRows;
	}

	public Consumer<T> getConsumer() {
		return this.consumer;
	}

	public Consumer<InventoryClickEvent> getBackConsumer() {
		return this.backConsumer;
	}

	public InventoryHolder getCachedHolder() {
		return this.cachedHolder;
	}

	public void setBackConsumer(Consumer<InventoryClickEvent> backConsumer) {
		this.backConsumer = backConsumer;
	}

	public void setCachedHolder(InventoryHolder cachedHolder) {
		this.cachedHolder = cachedHolder;
	}


	/**
	 * Pairs the value handed to the consumer with the icon, name and lore shown for it. The
	 * constructors differ only in how the icon and lore are supplied, and a String[] lore is
	 * copied into a new list.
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
			this.lore = Lists.newArrayList(lore);
		}

		public T getObject() {
			return this.object;
		}

		public ItemStack getDisplay() {
			return this.display;
		}

		public String getDisplayName() {
			return this.displayName;
		}

		public List<String> getLore() {
			return this.lore;
		}

	}

}
