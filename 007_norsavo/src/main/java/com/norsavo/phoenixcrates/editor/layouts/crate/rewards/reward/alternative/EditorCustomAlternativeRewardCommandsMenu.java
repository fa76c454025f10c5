/*
 * Renders a paged chest menu of the win commands of a reward's alternative, letting a player
 * remove a command by clicking it or add one by typing it into chat. setup draws up to seven
 * commands per page in row 2, then an add button right after the last command, plus arrows that
 * change the holder's current page and redraw. Each change mutates the alternative's command list
 * in place and goes through save, which persists the crate type and then refreshes or reopens the
 * menu.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCustomAlternativeRewardCommandsMenu extends EditorFacade.LegacyEditorLayout {

	@Getter
	private final CrateType crateType;
	@Getter
	@Deprecated
	private final CustomReward reward;
	@Getter
	private final EditorFacade.EditorLayout parent;


	@Deprecated
	public EditorCustomAlternativeRewardCommandsMenu(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
		super(null, 4);
		this.setTitle(t("editor.titles.crate.reward-commands")[0]);
		this.crateType = crateType;
		this.reward = reward;
		this.parent = parent;
	}

	@Override
	public void setup(Player player, Inventory inventory) {
		ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
		fillBottomBorder(glass);
		// The cast relies on the menu being opened through open, which wraps it in an
		// EditorPaginationWrapper.
		CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();
		// Copied so the page is drawn from a snapshot while the click handlers mutate the live
		// list.
		List<String> records = Lists.newArrayList(reward.getAlternative().getWinCommands());
		final int maxItemsPerPage = 7;
		// The extra one counts the add button as an item: with 7 commands, ceil(8 / 7.0) = 2, so
		// the add button sits alone on page 2; with no commands there is 1 page.
		int maxPages = (int) Math.ceil((records.size() + 1) / (double) maxItemsPerPage);
		if (holder.getCurrentPage() != 1) {
			int previousPage = holder.getCurrentPage() - 1;
			setItem(1, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0]).setLore(t("layout.extras.previous-page.description")), __ -> {
				holder.setCurrentPage(holder.getCurrentPage() - 1);
				updateInventorySync(player);
			});
		}

		if (holder.getCurrentPage() != maxPages && maxPages != 1) {
			int nextPage = holder.getCurrentPage() + 1;
			setItem(9, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0]).setLore(t("layout.extras.next-page.description")), __ -> {
				holder.setCurrentPage(holder.getCurrentPage() + 1);
				updateInventorySync(player);
			});
		}

		// i indexes the command list from the first entry of the current page while x walks the
		// seven slots 2 to 8; on page 3, i starts at 14.
		for (int i = (holder.getCurrentPage() - 1) * maxItemsPerPage, x = 2; x <= 8; x++) {
			if (i < records.size()) {
				String command = records.get(i);
				int pos = i+1;
				String displayCommand = command;
				// A leading asterisk is kept as a marked prefix in the lore, with the slash shown
				// after it.
				if (command.startsWith("*")) {
					displayCommand = "§a*§7/" + command.substring(1);
				} else {
					displayCommand = "§7/" + command;
				}
				setItem(x, 2, ItemBuilder.of(XMaterial.NAME_TAG).setDisplayName(t("editor.reward-commands.command.title", "%id%", pos)[0]).setLore(t("editor.reward-commands.command.description", "%command%", displayCommand)), __ -> {
					// Removes by value, so with duplicate commands the first equal entry in the
					// list is removed, not necessarily the clicked position.
					reward.getAlternative().getWinCommands().remove(command);
					save(player);
				});
				i++;
				continue;
			}

			// Reached in the slot right after the last command; the break below then ends the loop
			// and leaves the remaining slots empty.
			if (i == records.size()) {
				setItem(x, 2, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName(t("editor.reward-commands.add.title")[0]).setLore(t("editor.reward-commands.add.description")), __ -> {
					Translations.send(player, "§aWrite the command on the chat without \"/\"");
					Translations.send(player, "§aUse §e%player% §ato specific the player field");
					player.closeInventory();
					TextReader.askForInput(player, command -> {
						if(command.startsWith("/")) {
							command = command.substring(1);
						} else if(command.startsWith("*/")) {
							command = "*" + command.substring(2);
						}
						if(command != null) {
							reward.getAlternative().getWinCommands().add(command);
							save(player);
							return;
						}
						this.open(player);
					});
				});
			}
			break;
		}

		setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), __ -> parent.open(player));
	}

	public void save(Player player) {
		try {
			Crates.getCratesManager().saveCrateType(crateType);
			// The inventory was closed while the player typed, so after chat input the menu is
			// reopened rather than refreshed.
			if(getViewers().contains(player)) {
				updateInventorySync(player);
			} else {
				open(player);
			}
		} catch (Exception e) {
			Translations.error(player, e);
			player.closeInventory();
		}
	}

	@Override
	public void open(Player player) {
		open(player, new EditorFacade.EditorPaginationWrapper(this));
	}
}
