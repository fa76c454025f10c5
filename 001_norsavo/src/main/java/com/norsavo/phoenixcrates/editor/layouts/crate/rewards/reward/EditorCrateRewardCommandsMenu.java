/*
 * Lists a crate reward's commands in a paged, chest-style editor and lets the player remove a
 * command by clicking it or add one through chat input. setup() is rebuilt on every refresh and
 * reads the current page from the inventory holder, which open() supplies as an
 * EditorPaginationWrapper. Every removal or addition edits the reward's own command list and then
 * calls save(), which writes the crate type and then refreshes or reopens this menu.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateRewardCommandsMenu extends EditorFacade.LegacyEditorLayout {

    private final CrateType crateType;
    private final CrateReward reward;
    private final EditorFacade.EditorLayout parent;

    /**
     * The parent layout is kept only so the feather button in setup() can return to it.
     */
    public EditorCrateRewardCommandsMenu(CrateType crateType, CrateReward reward, EditorFacade.EditorLayout parent) {
        super(null, 4);
        this.setTitle(t("editor.titles.crate.reward-commands")[0]);

        this.crateType = crateType;
        this.reward = reward;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();
        this.fillBottomBorder(glass);

        // The cast only holds when the menu was opened through open(), which attaches an
        // EditorPaginationWrapper as the holder.
        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();
        // Works on a copy, so a click handler that removes from the live list cannot shift the
        // indexes used while this page is being drawn.
        List<String> records = Lists.newArrayList(this.reward.getCommands());
        int maxItemsPerPage = 7;
        // The +1 reserves a slot for the add button after the last command: 0 commands gives
        // ceil(1/7) = 1 page, while 7 commands gives ceil(8/7) = 2 pages, with the add button
        // alone on page 2.
        int maxPages = (int) Math.ceil((records.size() + 1) / (double) maxItemsPerPage);
        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            this.setItem(1, 2, ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                            .setLore(t("layout.extras.previous-page.description")),
                    click -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                this.updateInventorySync(player);
            });
        }
        // With a single page, no next arrow is drawn, even though the current page is also the
        // last.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            this.setItem(9, 2, ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(t("layout.extras.next-page.description")),
                    click -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                this.updateInventorySync(player);
            });
        }
        // This is the index of the first command on the current page; for example, page 3 starts
        // at (3-1)*7 = 14.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        // Columns 2 to 8 of row 2 give the seven slots per page; the loop stops after the add
        // button or once the records run out.
        for (int x = 2; x <= 8; x++) {
            if (i < records.size()) {
                String command = records.get(i);
                // The label number is 1-based and counts across pages, so the first slot on page 2
                // shows 8.
                int pos = i + 1;
                String displayCommand;
                // A leading "*" is shown as a green star before the slash, keeping that marker
                // visible apart from the command text.
                if (command.startsWith("*")) {
                    displayCommand = "§a*§7/" + command.substring(1);
                } else {
                    displayCommand = "§7/" + command;
                }
                this.setItem(x, 2, ItemBuilder.of(XMaterial.NAME_TAG).setDisplayName(t("editor.reward-commands.command.title", "%id%", pos)[0])
                        .setLore(t("editor.reward-commands.command.description", "%command%", displayCommand)), click -> {
                    // This removes by value from the reward's live list, so with duplicate
                    // commands the first equal entry goes, which may not be the one clicked.
                    this.reward.getCommands().remove(command);
                    this.save(player);
                });
                i++;
                continue;
            } else if (i == records.size()) {
                this.setItem(x, 2,
                        ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                                .setDisplayName(this.t("editor.reward-commands.add.title")[0])
                                .setLore(this.t("editor.reward-commands.add.description")),
                        click -> {
                    Translations.send(player, "§aWrite the command on the chat without \"/\"");
                    Translations.send(player, "§aUse §e%player% §ato specific the player field");

                    // The inventory is closed so the player can type in chat; save() or open()
                    // brings the menu back once the input arrives.
                    player.closeInventory();

                    TextReader.askForInput(player, command -> {
                        // A null input reopens the menu without changing anything.
                        if (command != null) {
                            if(command.startsWith("/")) {
                                command = command.substring(1);
                            } else if(command.startsWith("*/")) {
                                command = "*" + command.substring(2);
                            }
                            this.reward.getCommands().add(command);
                            this.save(player);
                        } else {
                            this.open(player);
                        }
                    });
                });
            }
            break;
        }

        this.setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER)
                        .setDisplayName("§6" + this.t("labels.go-back")[0]),
                click -> {
            this.parent.open(player);
        });
    }

    public void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (this.crateType.isRegistered()) {
                manager.saveCrateType(this.crateType);
            } else {
                manager.registerCrateType(this.crateType, true);
            }

            // After chat input the player is no longer viewing this menu, so it is reopened
            // instead of refreshed in place.
            if (this.getViewers().contains(player)) {
                this.updateInventorySync(player);
            } else {
                this.open(player);
            }
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    @Override
    public void open(Player player) {
        // Each open creates a new pagination wrapper, which setup() then reads its page from.
        this.open(player, new LegacyEditorFacade.EditorPaginationWrapper(this));
    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    public CrateReward getReward() {
        return this.reward;
    }

    public EditorFacade.EditorLayout getParent() {
        return this.parent;
    }
}
