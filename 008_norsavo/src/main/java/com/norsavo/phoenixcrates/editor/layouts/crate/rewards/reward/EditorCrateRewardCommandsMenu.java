/*
 * Editor page that lists a reward's win commands and lets the user add them, remove them and cap
 * how many of them run on a win. onPrepare builds a paginated command list and a number editor for
 * the cap, where -1 means unlimited. Edits change reward.getWinCommands() in place and are then
 * persisted: list clicks use save, chat input uses saveAndOpen, and closing the page uses
 * EditorFacade.saveCrate. Adding a command closes the inventory, asks for text, and reopens this
 * page once the command is stored.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.dialog.DialogUtil;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorCrateRewardCommandsMenu extends EditorFacade.EditorLayout {
    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward reward;

    public EditorCrateRewardCommandsMenu(CrateType crateType, CustomReward reward, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.reward-commands"), parent);
        this.crateType = crateType;
        this.reward = reward;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is kept in view metadata under "commands-list", so repeated prepares on the
        // same view reuse one list instance instead of building a new one.
        addComponent(view, view.computeMetadataIfAbsent("commands-list", CommandsListComponent::new));

        // Max commands executed on win (limits how many commands can be run from this reward)
        int cmdsMax = this.reward.getWinCommands().size();
        // Clamps the stored cap to the range -1 to the command count, and forces -1 when there are
        // no commands. Example with 3 commands: a stored 5 becomes 3 and a stored -7 becomes -1.
        // The value is written back next so the stored cap matches what the editor shows.
        int cmdAmountNormalized = cmdsMax == 0 ? -1 : Math.min(Math.max(-1, this.reward.getMaxWinCommandAmount()), cmdsMax);
        this.reward.setMaxWinCommandAmount(cmdAmountNormalized);
        // In the lite edition this flag adds the teaser title, shows the upgrade warning and locks
        // the editor.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;

        EditableNumber maxWinCommandsComponent = new EditableNumber(
                SlotCompound.from(2, 6),
                createData(Material.COMMAND_BLOCK,
                        lite ? PremiumTeaser.title(Translatable.key("editor.crate.reward.max-win-command-amount.title")) : Translatable.key("editor.crate.reward.max-win-command-amount.title"),
                        Translatable.key("editor.crate.reward.max-win-command-amount.description")),
                label("amount"),
                cmdAmountNormalized
        )
                .setFormatter(num -> Translatable.literal(num.intValue() < 0 ? "∞" : num.intValue()))
                .setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.literal("1")), (comp, ctx) -> {
                    // Right click steps down, and 1 jumps straight to -1 (∞), so clicks never
                    // produce 0. With 3 commands the sequence is 3, 2, 1, -1, after which the
                    // click does nothing.
                    int cur = comp.getValue().get().intValue();
                    if (cur <= -1) return;
                    int next = cur == 1 ? -1 : cur - 1;
                    comp.safeSetValue(ctx.getContainerView(), next, true, false);
                })
                .setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, Translatable.literal("1")), (comp, ctx) -> {
                    // The upper bound is re-read from the current command list on every click,
                    // because commands can be removed while the page is open.
                    int cur = comp.getValue().get().intValue();
                    int max = this.reward.getWinCommands().size();
                    if (cur >= max) return;
                    // Stepping up from unlimited starts at 1. With 2 commands the sequence is -1,
                    // 1, 2, and then it stops.
                    int next = cur < 0 ? 1 : cur + 1;
                    comp.safeSetValue(ctx.getContainerView(), next, true, false);
                })
                .setClickAction(ClickAction.SET(ClickAction.ClickType.SHIFT_LEFT, label("unlimited")), (comp, ctx) -> {
                    comp.safeSetValue(ctx.getContainerView(), -1, true, false);
                })
                .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                .setOnValueChange(val -> {
                    // Every value change is clamped again against the live command count with the
                    // same rule used on prepare, and the crate is saved right away.
                    int max = this.reward.getWinCommands().size();
                    int normalized = max == 0 ? -1 : Math.min(Math.max(-1, val.intValue()), max);
                    this.reward.setMaxWinCommandAmount(normalized);
                    EditorFacade.saveCrate(view, this.crateType, this.reward);
                })
                .addWarning(() -> lite, Translatable.key("plans.upgrade-at"))
                .setLocked(v -> lite);

        // The editor is added through PremiumTeaser.lock with the key "max-win-commands" rather
        // than being added directly.
        addComponent(view, PremiumTeaser.lock(maxWinCommandsComponent, "max-win-commands"));
    }

    /**
     * Saves once more when the page closes, so the crate is persisted even if no other path saved
     * it.
     */
    @Override
    public void onClose(CloseViewContext context) {
        // Persist reward changes when leaving this page
        EditorFacade.saveCrate(context.getHolder(), this.crateType, this.reward);
    }

    /**
     * Adds the reward to the crate first if it is not registered, so the crate save that follows
     * includes it. An already registered crate type is saved, and a new one is registered. On any
     * exception the error is sent to the viewer and their inventory is closed.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            if (!this.reward.isRegistered()) this.crateType.addReward(this.reward);
            CratesManager manager = Crates.getCratesManager();
            if (this.crateType.isRegistered()) manager.saveCrateType(this.crateType);
            else manager.registerCrateType(this.crateType, true);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Persists in the same way as save, but takes the player directly and reopens this page only
     * after the save succeeds. It is used after chat input, when no inventory is open.
     */
    private void saveAndOpen(Player player) {
        try {
            if (!this.reward.isRegistered()) this.crateType.addReward(this.reward);
            CratesManager manager = Crates.getCratesManager();
            if (this.crateType.isRegistered()) manager.saveCrateType(this.crateType);
            else manager.registerCrateType(this.crateType, true);
            this.open(player);
        } catch (Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * An inner class because it reads reward and calls save, t and label on the enclosing page. It
     * pages over the reward's live command list, with page buttons at slots (1,3) and (9,3).
     */
    private class CommandsListComponent extends SimplePaginatedList<String> {

        public CommandsListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)),
                    reward.getWinCommands()
            );

            this.setOnItemRender((context, index, view, value) -> {
                // A leading "*" is shown in green in front of the slash. For example "*give x"
                // shows as "§a*§7/give x" and "say hi" shows as "§7/say hi".
                String display = value.startsWith("*")
                        ? ("§a*§7/" + value.substring(1))
                        : ("§7/" + value);
                // The title shows a 1-based position, so index 0 appears as command 1.
                view.withItem(ItemBuilder.of(Material.NAME_TAG).build())
                    .withDisplayName(t("editor.reward-commands.command.title", "%id%", index + 1)[0])
                    .withLore(LoreBuilder.builder(EditorCrateRewardCommandsMenu.this)
                            .description(Translatable.literal(display))
                            .actions(ClickAction.REMOVE(ClickAction.ClickType.LEFT, label("command")))
                            .build());
            });

            this.setOnItemClick((context, index, item) -> {
                if (context.isLeftClick()) {
                    // List.remove(Object) deletes the first equal string. When the same command
                    // appears twice, the earlier copy is the one removed.
                    reward.getWinCommands().remove(item);
                    save(context.getContainerView());
                    // The view is refreshed after saving so the list re-renders without the
                    // removed entry.
                    context.getContainerView().updateView();
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.reward-commands.add.title")[0])
                    .withLore(t("editor.reward-commands.add.description"))
                    .whenClick(click -> {
                                Player player = click.getViewer();
                                // The inventory is closed before asking, so the player can type
                                // the command.
                                player.closeInventory();
                                Consumer<String> onInputGiven = message -> {
                                    // Null input means the prompt was cancelled, and the page is
                                    // reopened without any change.
                                    if (message != null) {
                                        // Colour codes are stripped before the text is normalized
                                        // and stored.
                                        String msg = ChatColor.stripColor(message);
                                        // Normalize: allow both */cmd and cmd; strip a single leading slash
                                        if (msg.startsWith("*/")) {
                                            msg = "*" + msg.substring(2);
                                        } else if (msg.startsWith("/")) {
                                            msg = msg.substring(1);
                                        }
                                        // The command is appended to the end of the list and
                                        // duplicates are not checked.
                                        reward.getWinCommands().add(msg);
                                        saveAndOpen(player);
                                    } else {
                                        open(player); // cancelled
                                    }
                                };
                                // The dialog prompt is tried first. Any Throwable, including
                                // linkage errors, falls back to the chat-based TextReader, which
                                // uses the same callback.
                                try {
                                    DialogUtil.askForInput(player, t(Translatable.key("editor.titles.crate.reward-commands"))[0], t(label("command"))[0],
                                            "<white>Enter the <green>command<white> to run when this reward is won.", null,
                                            onInputGiven);
                                } catch (Throwable ignored) {
                                    TextReader.askForInput(Translations.getProvider(), player, onInputGiven);
                                }
                            }
                    );
        }
    }
}
