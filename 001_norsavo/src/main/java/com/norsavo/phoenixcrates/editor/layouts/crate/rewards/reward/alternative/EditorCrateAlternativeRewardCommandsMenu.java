/*
 * A paged chest menu for viewing, adding and removing the commands of a reward's alternative
 * outcome. setup() lays out up to seven command tags per page in row 2. After the last command
 * comes an "add" pane, with arrows for other pages and a feather back to the parent layout. Clicks
 * edit the live command list directly and then call save(), which persists the whole crate type
 * and redraws or reopens the menu. open() must supply the pagination holder, because setup() casts
 * the inventory holder to that type.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateAlternativeRewardCommandsMenu extends EditorFacade.LegacyEditorLayout {

    private final CrateType crateType;
    @Deprecated
    private final CrateReward crateReward;
    private final EditorFacade.EditorLayout parent;

    @Deprecated
    public EditorCrateAlternativeRewardCommandsMenu(CrateType crateType, CrateReward crateReward, EditorFacade.EditorLayout parent) {
        // The title is the first line of the translated title text.
        super(null, 4);
        this.setTitle(this.t("editor.titles.crate.reward-commands")[0]);
        this.crateType = crateType;
        this.crateReward = crateReward;

        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        this.fillBottomBorder(glass);
        // This cast only succeeds when the menu was opened through open(), which installs an
        // EditorPaginationWrapper as the holder.
        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper)inventory.getHolder();
        // The copy is only used for drawing, so click handlers can change the live command list
        // without shifting the indexes used while laying out this page.
        List<String> records = Lists.newArrayList(this.crateReward.getAlternative().getCommands());
        int maxItemsPerPage = 7;
        // The +1 reserves a slot for the "add" pane, so a full page still leaves room for it. For
        // example, 7 commands need 8 slots, which gives 2 pages with the add pane alone on page 2;
        // 0 commands gives 1 page.
        int maxPages = (int) Math.ceil((double) (records.size()+1) / maxItemsPerPage);

        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            this.setItem(1, 2, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(this.t("layout.extras.previous-page.title",
                            "%page%",
                            previousPage)[0])
                    .setLore(this.t("layout.extras.previous-page.description")), clickContext -> {
                holder.setCurrentPage(holder.getCurrentPage() - 1);
                this.updateInventorySync(player);
            });
        }

        // No next arrow is shown on the last page, or when everything fits on a single page.
        if (holder.getCurrentPage() != maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            this.setItem(9, 2, ItemBuilder.of(XMaterial.ARROW)
                    .setDisplayName(this.t("layout.extras.next-page.title",
                            "%page%",
                            nextPage)[0])
                    .setLore(this.t("layout.extras.next-page.description")), clickContext -> {
                holder.setCurrentPage(holder.getCurrentPage() + 1);
                this.updateInventorySync(player);
            });

        }

        // The first command index for this page. Page 2 starts at index 7 and fills columns 2 to 8
        // with indexes 7 to 13.
        int i = (holder.getCurrentPage()-1)*maxItemsPerPage;
        for(int x = 2; x <= 8; i++,x++) {
            if (i < records.size()) {
                String command = records.get(i);
                // The shown id is 1-based, so index 0 appears as command 1.
                int pos = i+1;
                String displayCommand = command;
                // A leading "*" is kept as a green marker before the slash and is not shown as
                // part of the command text.
                if (command.startsWith("*"))
                    displayCommand = "§a*§7/"+command.substring(1);
                else
                    displayCommand = "§7/"+command;

                setItem(x, 2, ItemBuilder.of(XMaterial.NAME_TAG)
                        .setDisplayName(t("editor.reward-commands.command.title",
                                "%id%",
                                pos)[0])
                        .setLore(t("editor.reward-commands.command.description",
                                "%command%",
                                displayCommand)), clickContext -> {
                    // The command is removed by value, so with duplicate commands the first equal
                    // entry is removed.
                    this.crateReward.getAlternative().getCommands().remove(command);
                    save(player);
                });
            } else if (i == records.size()) {
                this.setItem(x, 2, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                    .setDisplayName(t("editor.reward-commands.add.title")[0])
                    .setLore(t("editor.reward-commands.add.description")), clickContext -> {
                        Translations.send(player, "§aWrite the command on the chat without \"/\"");
                        Translations.send(player, "§aUse §e%player% §ato specific the player field");
                        player.closeInventory();
                        // The inventory is closed first so the player can type in chat. save()
                        // then reopens the menu because the player is no longer a viewer.
                        TextReader.askForInput(player, input -> {
                            if (input.startsWith("/")) {
                                input = input.substring(1);
                            } else if (input.startsWith("*/")) {
                                input = "*" + input.substring(2);
                            }

                            if (input != null) {
                                this.crateReward.getAlternative().getCommands().add(input);
                                this.save(player);
                            } else {
                                this.open(player);
                            }
                        });
                });

                // The pane fills one slot only, and the remaining columns of the row stay empty.
                break;
            }
        }

        // The back button reopens the parent layout passed to the constructor.
        this.setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER)
                        .setDisplayName("§6"+this.t("labels.go-back")[0]),
                clickContext -> this.parent.open(player));
    }

    /**
     * Writes the whole crate type through the crates manager, not just this reward's commands. If
     * the save throws, the error is shown to the player and the inventory is closed.
     */
    public void save(Player player) {
        try {
            Crates.getCratesManager().saveCrateType(this.crateType);
            // A player still looking at the menu gets an in-place redraw, while one who left, such
            // as after chat input, gets the menu opened fresh.
            if (this.getViewers().contains(player)) {
                this.updateInventorySync(player);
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
        this.open(player, new LegacyEditorFacade.EditorPaginationWrapper(this));
    }

    public CrateType getCrateType() {
        return this.crateType;
    }

    @Deprecated
    public CrateReward getCrateReward() {
        return this.crateReward;
    }

    public EditorFacade.EditorLayout getParent() {
        return this.parent;
    }
}
