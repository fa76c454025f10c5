/*
 * Builds a paginated chest editor for the command list of a reward's alternative outcome. Each
 * page shows up to seven commands in columns 2 to 8 of row 2, with page arrows in columns 1 and 9
 * and a back button below. Clicking a command removes it; clicking the trailing add slot closes
 * the inventory, reads one chat line and appends it. Both edits go through save, which writes the
 * whole crate type and then redraws or reopens the menu. setup works only when open has attached
 * an EditorPaginationWrapper as the inventory holder, because it casts the holder to read and
 * change the current page.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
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

    /**
     * save writes this crate type as a whole; the reward below is only reached through
     * getAlternative(), whose command list is edited in place.
     */
    private final CrateType crateType;
    @Deprecated
    private final CrateReward crateReward;
    /**
     * Layout that the back button reopens.
     */
    private final EditorFacade.EditorLayout parent;

    @Deprecated
    public EditorCrateAlternativeRewardCommandsMenu(CrateType crateType, CrateReward crateReward, EditorFacade.EditorLayout parent) {
        super(null, 4);
        setTitle(t("editor.titles.crate.reward-commands")[0]);
        this.crateType = crateType;
        this.crateReward = crateReward;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("\u00a72")
                .build();
        fillBottomBorder(glass);
        // This cast holds only when the inventory was opened through open, which supplies the
        // pagination wrapper as holder.
        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();

        // A copy taken at draw time, so indexes stay fixed during this render while click handlers
        // change the live list.
        List<String> records = Lists.newArrayList(crateReward.getAlternative().getCommands());
        int maxItemsPerPage = 7; // columns 2 through 8
        // One extra slot is counted for the add button: 0 commands give ceil(1/7) = 1 page, and 7
        // commands give ceil(8/7) = 2 pages, with the add button alone on page 2.
        int maxPages = (int) Math.ceil((records.size() + 1) / 7.0);

        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;

            setItem(1, 2,
                    ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                            .setLore(t("layout.extras.previous-page.description")),
                    __ -> {
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        updateInventorySync(player);
                    });
        }
        // The next arrow is hidden on the last page and whenever everything fits on one page.
        if (holder.getCurrentPage() != maxPages &&
                maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, 2,
                    ItemBuilder.of(XMaterial.ARROW)
                            .setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(t("layout.extras.next-page.description")),
                    __ -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        updateInventorySync(player);
                    });
        }

        // Commands of this page, followed by the add button once the list runs out
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        // i starts at this page's first index, e.g. 7 on page 2. Each command slot advances i and
        // continues. The first column where i equals the list size gets the add button and ends
        // the loop, and a page past the data draws nothing here.
        for (int x = 2; x <= 8; x++) {
            if (i < records.size()) {
                String command = records.get(i);
                // The displayed id is one-based.
                int pos = i + 1;
                String displayCommand = command;
                if (command.startsWith("*")) {
                    displayCommand = "\u00a7a*\u00a77/" + command.substring(1);
                } else {
                    displayCommand = "\u00a77/" + command;
                }
                setItem(x, 2,
                        ItemBuilder.of(XMaterial.NAME_TAG)
                                .setDisplayName(t("editor.reward-commands.command.title", "%id%", pos)[0])
                                .setLore(t("editor.reward-commands.command.description", "%command%", displayCommand)),
                        __ -> {
                            // Removes by value from the live list, so when entries repeat, the
                            // first equal one is removed.
                            crateReward.getAlternative().getCommands().remove(command);
                            save(player);
                        });

                i++;
                continue;
            } else if (i == records.size()) {
                setItem(x, 2,
                        ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                                .setDisplayName(t("editor.reward-commands.add.title")[0])
                                .setLore(t("editor.reward-commands.add.description")),
                        __ -> {
                            player.sendMessage("\u00a7aWrite the command on the chat without \"/\"");
                            player.sendMessage("\u00a7aUse \u00a7e%player% \u00a7ato specific the player field");

                            // The inventory closes before chat input, so save later finds the
                            // player is not a viewer and reopens the menu.
                            player.closeInventory();

                            TextReader.askForInput(player, input -> {
                                if (input.startsWith("/"))
                                    input = input.substring(1);
                                else if (input.startsWith("*/"))
                                    input = "*" + input.substring(2);

                                if (input != null) {
                                    crateReward.getAlternative().getCommands().add(input);
                                    save(player);
                                } else
                                    open(player);
                            });
                        });
            }
            break;
        }

        setItem(5, 4, ItemBuilder.of(XMaterial.FEATHER)
                        .setDisplayName("\u00a76" + t("labels.go-back")[0]),
                __ -> {
                    parent.open(player);
                });
    }

    public void save(Player player) {
        try {
            ((PhoenixCrates) plugin).getCratesManager().saveCrateType(crateType);
            // A player still viewing gets an in-place redraw; one who has left, as after chat
            // input, gets the menu opened again.
            if (getViewers().contains(player))
                updateInventorySync(player);
            else
                open(player);
        } catch (Exception exception) {
            // On failure the exception message is sent to the player, the inventory is closed and
            // the stack trace is printed.
            player.sendMessage(t("error-processing", "%message%", exception.getMessage()));
            player.closeInventory();
            exception.printStackTrace();
        }
    }

    @Override
    public void open(Player player) {
        // Each call supplies a new pagination wrapper as the holder that setup casts to.
        open(player, new LegacyEditorFacade.EditorPaginationWrapper(this));
    }

    public CrateType getCrateType() {
        return crateType;
    }

    @Deprecated
    public CrateReward getCrateReward() {
        return crateReward;
    }

    public EditorFacade.EditorLayout getParent() {
        return parent;
    }
}
