/*
 * Shows an older, inventory-based paginated menu of the alternative reward's win commands. setup
 * draws up to 7 commands per page in row 2, slots 2 to 8, and an add button in the first free slot
 * after the last command. Previous and next arrows sit in slots 1 and 9, and a go-back feather
 * sits at (5, 4). Clicking a command removes it. Clicking add asks for text through a Bedrock form
 * when BedrockForms.askValue accepts the request, and otherwise through chat. Every change ends in
 * save, which stores the crate type and redraws or reopens the menu. The current page lives on the
 * pagination holder that open attaches.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.alternative;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Getter
@Deprecated
public class EditorCustomAlternativeRewardCommandsMenu extends EditorFacade.LegacyEditorLayout {

    private final CrateType crateType;
    @Deprecated
    private final CustomReward reward;
    /**
     * Layout reopened by the go-back button; the caller passes its own layout, so back returns
     * there.
     */
    private final EditorFacade.EditorLayout parent;

    @Deprecated
    public EditorCustomAlternativeRewardCommandsMenu(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(null, 4);
        // The constructor passes a null title, so the translated title has to be set here, after
        // super.
        this.setTitle(t("editor.titles.crate.reward-commands")[0]);
        this.crateType = crateType;
        this.reward = reward;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        fillBottomBorder(glass);
        // === PAGINATION ===

        CustomInventory.PaginationWrapper holder = (CustomInventory.PaginationWrapper) inventory.getHolder();
        // Works on a copy of the live list, so removing a command inside a click cannot shift the
        // indices used to draw this page.
        List<String> records = Lists.newArrayList(this.reward.getAlternative().getWinCommands());
        int maxPerPage = 7;
        // The +1 leaves room for the add button. For example, 7 commands give ceil(8/7) = 2 pages
        // with the add button alone on page 2, while 0 commands give ceil(1/7) = 1 page.
        int maxPage = (int)Math.ceil((records.size()+1) / (double) maxPerPage);

        // Previous
        if(holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, 2, ItemBuilder.of(Material.ARROW)
                            .setDisplayName(t("layout.extras.previous-page.title", "%page%", previousPage)[0])
                            .setLore(t("layout.extras.previous-page.description")),
                    click -> {
                        holder.setCurrentPage(holder.getCurrentPage() - 1);
                        this.updateInventorySync(player);
                    }
            );
        }

        // Next
        if(holder.getCurrentPage() != maxPage && maxPage != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, 2, ItemBuilder.of(Material.ARROW)
                            .setDisplayName(t("layout.extras.next-page.title", "%page%", nextPage)[0])
                            .setLore(t("layout.extras.next-page.description")),
                    click -> {
                        holder.setCurrentPage(holder.getCurrentPage() + 1);
                        this.updateInventorySync(player);
                    }
            );
        }

        // First record index for the page: page 1 starts at 0 and page 3 starts at 14.
        int index = (holder.getCurrentPage() - 1) * maxPerPage, slot;
        // Slots 2 to 8 are the 7 positions that match maxPerPage.
        for (slot = 2; slot <= 8; slot++){
            if(index < records.size()) {
                final String command = records.get(index);
                final String finalCommand;
                // Shown number is 1-based, so record index 0 displays as 1.
                final int pos = index+1;

                // A leading "*" is kept but drawn in green ahead of the slash. For example, "*say
                // hi" displays as "§a*§7/say hi", and "say hi" displays as "§7/say hi".
                if(command.startsWith("*")) finalCommand = "§a*"+ "§7/" + command.substring(1);
                else finalCommand = "§7/" + command;

                // Command
                setItem(slot, 2, ItemBuilder.of(Material.NAME_TAG)
                                        .setDisplayName(t("editor.reward-commands.command.title", "%id%", pos)[0])
                                        .setLore(t("editor.reward-commands.command.description", "%command%", finalCommand)),
                    click -> {
                        // Removes from the reward's live list by value, not by position. When the
                        // list holds duplicate strings, List.remove takes out the first matching
                        // one.
                        this.reward.getAlternative().getWinCommands().remove(command);
                        this.save(player);
                    }
                );
                index++;
            } else if(index == records.size()) {
                // Add Request
                setItem(slot, 2, ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE)
                                        .setDisplayName(t("editor.reward-commands.add.title")[0])
                                        .setLore(t("editor.reward-commands.add.description")),
                    click -> {
                        Consumer<String> answer = typed -> {
                            if(typed != null && typed.startsWith("/")) {
                                typed = typed.substring(1);
                            } else if(typed != null && typed.startsWith("*/")) {
                                typed = "*"+typed.substring(2);
                            }

                            if(typed != null) {
                                this.reward.getAlternative().getWinCommands().add(typed);
                                this.save(player);
                            } else this.open(player);
                        };

                        // When askValue returns true, the Bedrock form will deliver the answer, so
                        // the chat prompt is skipped.
                        if(BedrockForms.askValue(player, "bedrock.input.command", "", answer)) return;

                        Translations.send(player, "§aWrite the command on the chat without \"/\"");
                        Translations.send(player, "§aUse §e%player% §ato specific the player field");
                        // The inventory is closed so the player can type in chat; save later
                        // reopens the menu because the player is no longer a viewer.
                        player.closeInventory();
                        TextReader.askForInput(player, answer);
                    }
                );
                // Only one add button is drawn, and no slots after it are filled.
                break;
            } else break;
        }

        // Go back
        setItem(5, 4,
                ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]), click -> {
                    this.parent.open(player);
                }
        );
    }

    /**
     * Persists the whole crate type, then redraws in place if the player is still viewing this
     * inventory, or opens it again otherwise, as after a chat prompt. Any exception is reported to
     * the player and the inventory is closed.
     */
    public void save(Player player) {
        try {
            Crates.getCratesManager().saveCrateType(this.crateType);

            if(this.getViewers().contains(player)) this.updateInventorySync(player);
            else this.open(player);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    @Override
    public void open(Player player) {
        // The wrapper opened here is the holder that setup casts to read and change the current
        // page.
        this.open(player, new EditorFacade.EditorPaginationWrapper(this));
    }
}
