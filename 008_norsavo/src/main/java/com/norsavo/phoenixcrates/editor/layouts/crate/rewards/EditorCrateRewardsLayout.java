/*
 * Builds the crate rewards editor screen: a paginated list of the crate's rewards, plus fixed
 * controls for reordering, the number of rewards won, the rewards mode and the guaranteed mode.
 * Each control writes straight to the shared CrateType and persists it through
 * EditorFacade.saveCrate, refreshing the view where the display depends on the change. The inner
 * list component collapses rewards that share a rarity group into one chest entry placed ahead of
 * the ungrouped rewards. Its click handler chooses between a two-click swap while reordering,
 * opening a group, editing, and a confirmed delete. Its add button opens the single-reward editor,
 * or a multiple-rewards layout outside the lite edition.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward.EditorCrateRewardLayout;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.LoreBuilder;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.compat.Materials;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardsLayout extends EditorFacade.EditorLayout {
    /**
     * The crate being edited. Every control and the inner list read and mutate this same instance,
     * so a change made by one control is visible to the others on the next render.
     */
    @Getter
    private final CrateType crateType;

    /**
     * The parent layout is handed to the superclass together with the translated title key; the
     * fixed id names this layout.
     */
    public EditorCrateRewardsLayout(CrateType crateType, EditorFacade.EditorLayout layout) {
        super(Translatable.key("editor.titles.crate.rewards"), layout);
        this.id = "crate-rewards-layout";
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The edition is read once per prepare, and it lowers the upper bound of the win-amount
        // control below.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // Fetches the list component stored in the view's metadata under this key, creating it
        // only when absent. The reordering toggle below reads and writes this same instance, so
        // both must refer to it.
        RewardsListComponent rewardsList = view.computeMetadataIfAbsent("rewards-list-component", RewardsListComponent::new);
        this.addComponent(view, rewardsList);

        // The toggle starts from the list's current reordering flag. Each change updates the list
        // and re-renders, so the list's click actions and add button switch mode at once.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
                createData(Material.REPEATER,
                        Translatable.key("editor.crate.rewards.reordering.title"),
                        Translatable.key("editor.crate.rewards.reordering.description")),
                label("enabled"),
                rewardsList.isReordering()) {
            // Global reordering toggle
        }.setOnValueChange(value -> {
            rewardsList.setReordering(value);
            view.updateView();
        }).setFixedPosition(true));

        // Upper bound for the number of rewards won per opening: 5 in the lite edition, 30
        // otherwise.
        int maxWinRewardsLimit = lite ? 5 : 30;
        // Values are clamped into 1..maxWinRewardsLimit and shown as a fraction, so 3 in the lite
        // edition reads "3/5". The control is locked, and shows a warning, whenever the crate's
        // rewards mode is not RANDOM.
        this.addComponent(view, new EditableNumber(SlotCompound.from(3, 6),
                createData(Material.NETHER_STAR,
                        Translatable.key("editor.crate.rewards.win-amount.title"),
                        Translatable.key("editor.crate.rewards.win-amount.description")),
                label("amount"),
                crateType.getMaxWinRewards())
                .addModifier(ObjectModifiers.CLAMP(1, maxWinRewardsLimit))
                .setOnValueChange(value -> {
                    // The number is narrowed to int before being stored, then the crate is saved
                    // and the view redrawn so the fraction label updates.
                    crateType.setMaxWinRewards(value.intValue());
                    EditorFacade.saveCrate(view, crateType);
                    view.updateView();
                }).removeClickAction(ClickAction.ClickType.SHIFT_LEFT)
                .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                .setFormatter(amount -> Translatable.literal(amount + "/" + maxWinRewardsLimit)).addWarning(() -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                .setLocked(value -> !this.crateType.getRewardsMode().equals(RewardsMode.RANDOM)));

        // Offers every RewardsMode constant. SELECTIVE is labelled with a "NEW!" suffix, and other
        // modes use their humanized enum name.
        this.addComponent(view, new EditableListOption<>(SlotCompound.from(7, 6),
                createData(Materials.orElse("AMETHYST_SHARD", Material.GOLD_INGOT),
                        Translatable.key("editor.crate.display-settings.rewards-mode.title"),
                        Translatable.key("editor.crate.display-settings.rewards-mode.description")),
                Lists.newArrayList(RewardsMode.values()),
                crateType.getRewardsMode()).setItemFormatter(option -> {
            if (option == RewardsMode.SELECTIVE) {
                return Translatable.literal("Selective &b&lNEW!");
            }
            return Translatable.literal(StringUtil.humanize(option));
        })
                .setOnOptionChange(value -> {
                    // The mode is stored and saved. The win-amount lock and the list's per-reward
                    // lore both read this mode when they are next rendered.
                    crateType.setRewardsMode(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setFixedPosition(true));
        // Single-option selector over all GuaranteedRewardType values. The non-selective list
        // rendering reads this type to decide whether a reward's guaranteed openings count
        // applies.
        this.addComponent(view, new EditableListSingleOption<>(SlotCompound.from(8, 6),
                createData(Materials.orElse("HEART_OF_THE_SEA", Material.MELON_SLICE),
                        Translatable.literal("&aGuaranteed Mode"),
                        Translatable.literal("&7By clicking here you will be able", "&7to define the type of guarantee rewards.",
                                "",
                                "&7By default no reward is guaranteed,", "&7you can configure this on the reward.")),
                Arrays.asList(GuaranteedRewardType.values()),
                crateType.getGuaranteedRewardType()).setOnOptionChange(value -> {
            crateType.setGuaranteedRewardType(value);
            EditorFacade.saveCrate(view, crateType);
        }).setItemFormatter(value -> Translatable.literal(StringUtil.humanize(value))).setFixedPosition(true));
    }

    /**
     * Persists the crate directly through CratesManager: a crate already registered is saved, and
     * one that is not yet registered is registered instead.
     */
    private void save(ContainerView view) {
        try {
            CratesManager manager = Crates.getCratesManager();

            if (this.crateType.isRegistered())
                manager.saveCrateType(this.crateType);
            else
                manager.registerCrateType(this.crateType, true);
        } catch (Exception exception) {
            // Any failure is reported to the viewer and the inventory is closed, so the editor is
            // not left open on a crate in an unknown state.
            Translations.error(view.getViewer(), exception);
            view.getViewer().closeInventory();
        }
    }

    @Getter
    private class RewardsListComponent extends SimplePaginatedList<CustomReward> {
        private boolean reordering;
        /**
         * List index of the first click of a pending swap, or null when no reward is selected.
         */
        private Integer currentSelectionIndex;
        /**
         * Identifiers of the one reward chosen to stand for each rarity group. It is cleared and
         * refilled on every call to buildGroupedRewardsList.
         */
        private final java.util.Set<String> groupRepresentativeIds = new java.util.LinkedHashSet<>();

        /**
         * Turning reordering off also drops any half-made selection, so a later reordering session
         * starts without a pending swap.
         */
        public void setReordering(boolean value) {
            this.reordering = value;
            if (!value) {
                this.currentSelectionIndex = null;
            }
        }

        private boolean isGroupRepresentative(CustomReward reward) {
            return groupRepresentativeIds.contains(reward.getIdentifier());
        }

        /**
         * Returns null for a reward that belongs to no rarity group, and that null is what marks a
         * reward as ungrouped.
         */
        private String getGroupRarityId(CustomReward reward) {
            return InformationRegistry.getValue(reward, Addons.RARITY_GROUP_REWARDS, String.class);
        }

        /**
         * Keeps only the first reward of each rarity group and places those ahead of all ungrouped
         * rewards, each side in registration order. For example, A(rare), B(none), C(rare),
         * D(epic) yields [A, D, B], with representatives {A, D}; C is not listed and is counted
         * only through countRewardsInGroup.
         */
        private java.util.List<CustomReward> buildGroupedRewardsList() {
            java.util.List<CustomReward> all = crateType.getRegisteredRewards();
            java.util.List<CustomReward> groups = new java.util.ArrayList<>();
            java.util.List<CustomReward> ungrouped = new java.util.ArrayList<>();
            java.util.Set<String> seenGroupRarities = new java.util.LinkedHashSet<>();
            // Cleared here so that representatives from a previous build cannot outlive changes to
            // the rewards.
            groupRepresentativeIds.clear();
            
            for (CustomReward reward : all) {
                String groupRarity = getGroupRarityId(reward);
                if (groupRarity != null) {
                    if (!seenGroupRarities.contains(groupRarity)) {
                        seenGroupRarities.add(groupRarity);
                        groupRepresentativeIds.add(reward.getIdentifier());
                        groups.add(reward);
                    }
                } else {
                    ungrouped.add(reward);
                }
            }
            
            java.util.List<CustomReward> result = new java.util.ArrayList<>(groups);
            result.addAll(ungrouped);
            return result;
        }

        /**
         * Counts every registered reward whose group equals rarityId, including the representative
         * itself; with A, C in rare this returns 2. rarityId must be non-null, since equals is
         * called on it.
         */
        private int countRewardsInGroup(String rarityId) {
            int count = 0;
            for (CustomReward r : crateType.getRegisteredRewards()) {
                String rId = getGroupRarityId(r);
                if (rarityId.equals(rId)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Items start as the raw registered rewards, but the supplier set below replaces them with
         * the grouped ordering. The two paging slots sit on either side of the reward grid.
         */
        public RewardsListComponent() {
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)),
                    crateType.getRegisteredRewards());
            this.id = "crate-rewards";
            // Rebuilding the grouped list on every supply keeps groups and representatives in step
            // with added, removed or swapped rewards.
            this.setItemsSupplier(view -> buildGroupedRewardsList());
            this.setOnItemRender((context, index, item, reward) -> {
                // The slot chosen as the first half of a swap is drawn as a yellow pane in place
                // of the reward, which shows the pending selection.
                if (this.currentSelectionIndex != null && index == this.currentSelectionIndex) {
                    item.withItem(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName(t("editor.crate.rewards.reordering.selected.title")[0]);
                    return;
                }

                // A group representative is drawn as a chest that stands for the whole group,
                // instead of as its own display item.
                if (isGroupRepresentative(reward)) {
                    String groupRarity = getGroupRarityId(reward);
                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    // A blank or missing rarity display falls back to the raw group id.
                    String displayName = (rarityDisplay == null || rarityDisplay.trim().isEmpty()) ? groupRarity : rarityDisplay;
                    int count = countRewardsInGroup(groupRarity);
                    
                    // The stack amount is the group size clamped to 1..64, so 70 rewards show 64,
                    // and a count of 1 keeps the singular "reward" in the lore.
                    item.withItem(Material.CHEST)
                        .withAmount(Math.min(64, Math.max(1, count)))
                        .withDisplayName(displayName + " &7Rewards")
                        .withLore(LoreBuilder.builder(EditorCrateRewardsLayout.this)
                            .description("&7This group contains &e" + count + " &7reward" + (count != 1 ? "s" : "") + ".")
                            .actions(ClickAction.NAVIGATE)
                            .build());
                    return;
                }

                // The built display item, or CustomReward.INVALID_REWARD when none can be
                // produced, supplies the icon, the name and the base lore.
                ItemStack displayItem = (ItemStack) Operations.o(reward.getDisplayItem())
                        .map(Item::build)
                        .orElse(CustomReward.INVALID_REWARD);
                // Selective mode shows no weight or chance, only required keys and rarity. The
                // errors flag an invalid display or a broken reward, and a broken reward with no
                // recorded problem gets an empty reason.
                if (crateType.getRewardsMode() == RewardsMode.SELECTIVE) {
                    LoreBuilder builder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                            .description(ItemStackUtil.extractRawLore(displayItem))
                            .actions(this.getItemClickActions(reward))
                            .error(() -> !reward.isDisplayValid(), Translatable.key("editor.errors.invalid-reward-display"))
                            .error(reward::isBroken,
                                    Translatable.key("editor.errors.broken-reward", "%reason%",
                                    RewardHealth.getProblem(reward) == null ? "" : RewardHealth.getProblem(reward).describe()));

                    builder.attribute(label("required-keys"), reward.getRequiredKeys());
                    
                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    if (rarityDisplay != null && !rarityDisplay.trim().isEmpty()) {
                        builder.attribute(Translatable.literal("Rarity"), rarityDisplay);
                    }

                    // get the reward's name
                    String rewardName = RItemStack.of(displayItem).displayName().toPlainText();
                    // Names are prefixed with the 1-based list position, so index 0 shows "1. ".
                    item.withItem(displayItem)
                            .withDisplayName("§a" + (index + 1) + ". " + rewardName)
                            .withLore(builder.build());
                } else {
                    // Weight is the raw stored value, while chance is computed by RewardFacade
                    // against all registered rewards for the viewing player.
                    double percentage = reward.getWeight();
                    double chance = RewardFacade.calculateChance(reward, crateType.getRegisteredRewards(), context.getViewer());

                    LoreBuilder builder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                            .actions(this.getItemClickActions(reward))
                            .error(() -> !reward.isDisplayValid(), Translatable.key("editor.errors.invalid-reward-display"))
                            .error(reward::isBroken,
                                    Translatable.key("editor.errors.broken-reward", "%reason%",
                                    RewardHealth.getProblem(reward) == null ? "" : RewardHealth.getProblem(reward).describe()));

                    // get the reward's name
                    String rewardDisplayName = RItemStack.of(displayItem).displayName().toPlainText();
                    String displayName = "§a" + (index + 1) + ". " + rewardDisplayName;
                    // A reward counts as guaranteed only when it has a positive
                    // guaranteed-openings value and the crate's guaranteed type is not DISABLED.
                    boolean guaranteedWin = reward.getGuaranteedWin() > 0 && crateType.getGuaranteedRewardType() != GuaranteedRewardType.DISABLED;

                    if (guaranteedWin) {
                        builder.attribute(label("openings"), reward.getGuaranteedWin());
                        // Guaranteed rewards that can still be won by weight are named in yellow;
                        // those with zero weight, reachable only through the guarantee, are named
                        // in red. Colours are stripped first so the new prefix takes effect.
                        if(percentage > 0){
                            displayName = "§e" + ChatColor.stripColor(displayName);
                        } else {
                            displayName = "§c" + ChatColor.stripColor(displayName);
                        }
                    }

                    // Weight and chance are hidden only for a guaranteed reward with zero weight,
                    // since its chance line would not apply to it.
                    if (!guaranteedWin || percentage > 0) {
                        builder.attribute(label("weight"), Constants.DECIMAL1_FORMAT.format(percentage), guaranteedWin)
                               .attribute(label("chance"), Constants.DECIMAL2_FORMAT.format(chance) + "%");
                    }

                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    if (rarityDisplay != null && !rarityDisplay.trim().isEmpty()) {
                        builder.attribute(Translatable.literal("Rarity"), rarityDisplay);
                    }

                    // The item's own lore is added after the attributes, unlike selective mode,
                    // where it opens the lore.
                    builder.description(ItemStackUtil.extractRawLore(displayItem));

                    item.withItem(displayItem)
                            .withDisplayName(displayName)
                            .withLore(builder.build());
                }
            }).setOnItemClick((context, index, reward) -> {
                // Reordering is a two-click protocol: the first click stores the index and
                // re-renders it as selected. The second click swaps the two positions and saves,
                // unless it hits the same slot, which just cancels. Returning here keeps the edit
                // and delete handling below from running.
                if (reordering) {
                    if (currentSelectionIndex == null) {
                        currentSelectionIndex = index;
                        context.getContainerView().updateView();
                    } else {
                        int selectedIndex = currentSelectionIndex;
                        currentSelectionIndex = null;
                        if (selectedIndex != index) {
                            crateType.swapRewards(selectedIndex, index);
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                        }
                        context.getContainerView().updateView();
                    }
                    return;
                }

                // A click on a group chest opens the rarity-group editor obtained from
                // EditorRegistry; nothing opens when the registry returns null.
                if (isGroupRepresentative(reward)) {
                    // Open group layout
                    String groupRarity = getGroupRarityId(reward);
                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    String displayName = (rarityDisplay == null || rarityDisplay.trim().isEmpty()) ? groupRarity : rarityDisplay;
                    
                    EditorFacade.EditorLayout groupLayout =
                            EditorRegistry.getRarityGroup(PremiumEditorKeys.RARITY_GROUP, crateType, groupRarity, displayName, EditorCrateRewardsLayout.this);
                    if (groupLayout != null) {
                        groupLayout.open(context.getViewer());
                    }
                    return;
                }

                // Left click opens the single-reward editor. Right click asks for confirmation
                // before deleting.
                if (context.isLeftClick())
                    new EditorCrateRewardLayout(crateType, reward, EditorCrateRewardsLayout.this).open(context.getContainerView());
                else if (context.isRightClick()) {
                    Player player = context.getViewer();
                    // Confirming removes the reward, saves the crate and refreshes the view.
                    // Cancelling reopens this layout for the player. The reward's display item,
                    // with the same fallback as when rendering, is shown in the dialog.
                    ConfirmationMenu confirmation = new ConfirmationMenu(PhoenixCrates.getLegacyInstance(),
                            "Do you want to delete this reward?", () -> {
                        crateType.removeReward(reward);
                        EditorFacade.saveCrate(context.getContainerView(), crateType);
                        context.getContainerView().updateView();
                    }, () -> EditorCrateRewardsLayout.this.open(player), (ItemStack) Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD));
                    confirmation.open(player);
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext renderContext) {
            // While reordering, the add button is replaced by air, so no reward can be added in
            // the middle of a swap.
            if (reordering) {
                return VirtualItem.from(Material.AIR);
            }
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            LoreBuilder loreBuilder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                    .description(Translatable.key("editor.crate.rewards.add.description"))
                    .actions(ClickAction.ADD(ClickAction.ClickType.LEFT, label("reward")),
                            ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, label("multiple-rewards")));
            // Lite editions always show the upgrade error line, followed by the premium teaser
            // lines added to the built lore.
            if (lite) {
                loreBuilder.error(() -> true, Translatable.key("plans.upgrade-at"));
            }
            List<String> lore = loreBuilder.build();
            if (lite) {
                lore.addAll(Arrays.asList(t("editor.crate.rewards.add.premium-teaser")));
            }

            return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.rewards.add.title")[0])
                    .withLore(lore)
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(click -> {
                        // Shift-click adds multiple rewards. In lite it sends the teaser and
                        // closes instead; otherwise it opens the registry's layout, only when one
                        // is returned.
                        if (click.isShiftClick()) {
                            if (lite) {
                                PremiumTeaser.sendAndClose(click.getViewer(), "multiple-rewards");
                            } else {
                                EditorFacade.EditorLayout addMultipleLayout =
                                        EditorRegistry.get(PremiumEditorKeys.ADD_MULTIPLE_REWARDS, crateType, EditorCrateRewardsLayout.this);
                                if (addMultipleLayout != null) {
                                    addMultipleLayout.open(renderContext.getViewer());
                                }
                            }
                            return;
                        }
                        Player viewer = renderContext.getViewer();

                        // A plain click builds an empty reward and opens the editor on it with
                        // this layout as parent. A failure is reported to the viewer and the
                        // inventory is closed.
                        try {
                            CustomReward reward = RewardFacade.buildEmpty();
                            new EditorCrateRewardLayout(crateType, reward, EditorCrateRewardsLayout.this).open(renderContext.getContainerView());
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }

        /**
         * The actions listed in each reward's lore follow the current mode: a single reorder
         * action while reordering, and edit and delete otherwise, matching the click handling
         * above.
         */
        public List<ClickAction> getItemClickActions(CustomReward reward) {
            if (reordering) {
                return Lists.newArrayList(
                        new ClickAction(ClickAction.ClickType.LEFT, label("reorder-reward"))
                );
            }
            return Lists.newArrayList(
                    ClickAction.EDIT(ClickAction.ClickType.LEFT, label("reward")),
                    ClickAction.DELETE(ClickAction.ClickType.RIGHT, label("reward"))
            );
        }
    }
}
