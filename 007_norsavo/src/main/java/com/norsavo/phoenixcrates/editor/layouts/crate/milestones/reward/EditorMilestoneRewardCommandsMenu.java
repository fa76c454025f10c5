/*
 * Renders a paged menu of a milestone reward's command list, lets the player delete a command by
 * clicking it or add one by typing it in chat, and persists the crate after each change. setup
 * reads the current page from the inventory's pagination holder, lays out up to seven command tags
 * in row 2 with an add tile right after the last command, and wires the arrow and back buttons.
 * Every edit goes through save, which writes or registers the crate type and then either refreshes
 * the open view or reopens the menu when the chat prompt has closed it.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.milestones.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorMilestoneRewardCommandsMenu extends EditorFacade.LegacyEditorLayout {
    /**
     * Crate type that owns the milestone; save writes or registers this whole crate type after any
     * command edit.
     */
    private final CrateType crateType;
    private final CrateMilestone milestone;
    private final EditorFacade.EditorLayout parent;

    public EditorMilestoneRewardCommandsMenu(CrateType crateType, CrateMilestone milestone, EditorFacade.EditorLayout parent) {
        super(null, 4);
        this.setTitle(this.t("editor.titles.crate.reward-commands", new Object[0])[0]);
        this.crateType = crateType;
        this.milestone = milestone;
        this.parent = parent;
    }

    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§2").build();
        this.fillBottomBorder(glass);
        // The cast assumes the inventory's holder is the pagination wrapper carrying the current
        // page; open(Player) builds a new one for each opening.
        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper)inventory.getHolder();
        // A copy of the live command list, so the page is drawn from a snapshot while the click
        // handlers change the real list.
        List<String> records = Lists.newArrayList(this.milestone.getReward().getCommands());
        int maxItemsPerPage = 7;
        // The +1 reserves a slot for the add tile: 6 commands give ceil(7/7) = 1 page, while 7
        // commands give ceil(8/7) = 2 pages with the add tile alone on page 2.
        int maxPages = (int)Math.ceil((double)((float)(records.size() + 1) / (float)maxItemsPerPage));
        if (holder.getCurrentPage() != 1) {
            int backs = holder.getCurrentPage() - 1;
            // The arrow's label shows the page it leads to, so on page 3 it reads 2.
            this.setItem(1, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(this.t("layout.extras.previous-page.title", "%page%", backs)[0]).setLore(this.t("layout.extras.previous-page.description", new Object[0])), (event) -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                this.updateInventorySync(player);
            });
        }

        // Shown only when a later page exists, so a single-page list never gets a next arrow.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            int nexts = holder.getCurrentPage() + 1;
            this.setItem(9, 2, ItemBuilder.of(XMaterial.ARROW).setDisplayName(this.t("layout.extras.next-page.title", "%page%", nexts)[0]).setLore(this.t("layout.extras.next-page.description", new Object[0])), (event) -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                this.updateInventorySync(player);
            });
        }

        // First command index for this page at seven per page, so page 3 starts at index 14.
        int index = (holder.getCurrentPage() - 1) * 7;

        for(int x = 2; x <= 8; ++x) {
            if (index < records.size()) {
                String command = records.get(index);
                int id = index + 1;
                String test = command;
                // A leading '*' is kept and highlighted before the slash, so '*say hi' shows as a
                // green asterisk followed by '/say hi'.
                if (command.startsWith("*")) {
                    test = "§a*§7/" + command.substring(1);
                } else {
                    test = "§7/" + command;
                }

                String finalTest = test;
                this.setItem(x, 2, ItemBuilder.of(XMaterial.NAME_TAG).setDisplayName(this.t("editor.reward-commands.command.title", "%id%", id)[0]).setLore(this.t("editor.reward-commands.command.description", "%command%", finalTest)), (event) -> {
                    // Removes the first entry equal to this string from the live list, then save
                    // redraws the page.
                    this.milestone.getReward().getCommands().remove(command);
                    this.save(player);
                });
                ++index;
            } else if (index == records.size()) {
                this.setItem(x, 2, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName(this.t("editor.reward-commands.add.title", new Object[0])[0]).setLore(this.t("editor.reward-commands.add.description", new Object[0])), (event) -> {
                    // The inventory is closed so the player can type, and the answer arrives later
                    // through the TextReader callback.
                    player.sendMessage("§aWrite the command on the chat without \"/\"");
                    player.sendMessage("§aUse §e%player% §ato specific the player field");
                    player.closeInventory();
                    TextReader.askForInput(player, (value) -> {
                        if (value != null) {
                            if (value.startsWith("/")) {
                                value = value.substring(1);
                            } else if (value.startsWith("*/")) {
                                value = "*" + value.substring(2);
                            }

                            this.milestone.getReward().getCommands().add(value);
                            this.save(player);
                        } else {
                            // A null answer adds nothing and only reopens the menu.
                            this.open(player);
                        }

                    });
                });
                // Only one add tile is placed, and the columns after it stay empty.
                break;
            }
        }

        this.setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER).setDisplayName("§6" + this.t("labels.go-back", new Object[0])[0]), (event) -> {
            this.parent.open(player);
        });
    }

    public void save(Player player) {
        try {
            CratesManager manager = ((PhoenixCrates)this.getPlugin()).getCratesManager();
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }

            // After a chat prompt the player is no longer viewing, so the menu is opened again
            // instead of refreshed.
            if (this.getViewers().contains(player)) {
                this.updateInventorySync(player);
            } else {
                this.open(player);
            }
        } catch (Exception e) {
            player.sendMessage(this.t("error-processing", "%message%", e.getMessage()));
            player.closeInventory();
            e.printStackTrace();
        }

    }

    public void open(Player player) {
        this.open(player, new LegacyEditorFacade.EditorPaginationWrapper(this));
    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateMilestone getMilestone() {
        return this.milestone;
    }

    public EditorFacade.EditorLayout getParent() {
        return this.parent;
    }
}
