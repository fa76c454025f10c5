/*
 * Builds the editor screen that lists a crate type's rewards and edits crate-wide reward settings.
 * onPrepare places a paginated reward list plus four fixed controls: the reordering toggle, the
 * win amount, the rewards mode and the guaranteed mode. Each setting change writes to the shared
 * crateType and saves it through EditorFacade.saveCrate. The inner list rebuilds its items from
 * crateType on each supply, folding rewards that share a rarity group into one chest entry. Clicks
 * on the list reorder, open, delete or drill into rewards depending on the reordering flag and the
 * entry kind.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.limbo.menus.ConfirmationMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.EditorRegistry;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorCrateRewardsLayout extends EditorFacade.EditorLayout {

    /**
     * The crate type every control on this screen reads from and writes to; it is fixed at
     * construction.
     */
    @Getter
    private final CrateType crateType;

    public EditorCrateRewardsLayout(CrateType type, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.rewards"), parent);
        this.id = "crate-rewards-layout";
        this.crateType = type;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The lite edition lowers the win-amount cap and, in the list's add button, disables
        // adding multiple rewards.
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        // The list component is fetched under a metadata key rather than always newly built, so
        // its reordering flag and pending selection can carry over when the view is prepared
        // again.
        RewardsListComponent rewardsList = view.computeMetadataIfAbsent("rewards-list-component", RewardsListComponent::new);
        addComponent(view, rewardsList);

        // The toggle's starting value comes from the list component, so it reflects whatever
        // reordering state that instance already holds.
        this.addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 6),
                createData(XMaterial.REPEATER,
                        Translatable.key("editor.crate.rewards.reordering.title"),
                        Translatable.key("editor.crate.rewards.reordering.description")
                ), label("enabled"), rewardsList.isReordering()) {
        }.setOnValueChange(value -> {
            // Calls the list's setter rather than the field so that switching reordering off also
            // drops any half-finished selection; updateView then redraws the item lore and the add
            // button for the new mode.
            rewardsList.setReordering(value);
            view.updateView();
        }).setFixedPosition(true));

        // Upper bound for the win amount, for example 5 on lite, so the formatter shows "3/5"; on
        // other editions it shows "3/30".
        int maxWinRewardsLimit = lite ? 5 : 30;
        // Clicks are clamped to 1..limit, and the shift-click actions are removed so only the
        // plain clicks change the value. The control is locked and shows a warning unless the
        // rewards mode is RANDOM.
        this.addComponent(view, new EditableNumber(
                SlotCompound.from(3, 6),
                createData(XMaterial.NETHER_STAR,
                        Translatable.key("editor.crate.rewards.win-amount.title"),
                        Translatable.key("editor.crate.rewards.win-amount.description")
                ), label("amount"), crateType.getMaxWinRewards())
                .addModifier(ObjectModifiers.CLAMP(1, maxWinRewardsLimit))
                .setOnValueChange(value -> {
                    crateType.setMaxWinRewards(value);
                    EditorFacade.saveCrate(view, crateType);
                    view.updateView();
                }).removeClickAction(ClickAction.ClickType.SHIFT_LEFT)
                .removeClickAction(ClickAction.ClickType.SHIFT_RIGHT)
                .setFormatter(amount -> Translatable.literal(amount + "/" + maxWinRewardsLimit))
                .addWarning(() -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM), "&cOnly available with rewards §lrandom mode§c.")
                .setLocked(value -> !crateType.getRewardsMode().equals(RewardsMode.RANDOM)));

        // Offers every RewardsMode value; a change is saved at once, and the list reads the new
        // mode the next time it renders.
        this.addComponent(view, new EditableListOption(
                SlotCompound.from(7, 6),
                createData(
                        XMaterial.AMETHYST_SHARD.or(XMaterial.GOLD_INGOT),
                        Translatable.key("editor.crate.display-settings.rewards-mode.title"),
                        Translatable.key("editor.crate.display-settings.rewards-mode.description")
                ), Lists.newArrayList(RewardsMode.values()), crateType.getRewardsMode())
                .setItemFormatter(option -> {
                    // SELECTIVE gets a literal highlighted label; every other mode is shown
                    // through StringUtil.humanize.
                    if (option == RewardsMode.SELECTIVE) {
                        return Translatable.literal("Selective &b&lNEW!");
                    } else {
                        return Translatable.literal(StringUtil.humanize(option));
                    }
                }).setOnOptionChange(value -> {
                    crateType.setRewardsMode(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setFixedPosition(true));

        // Offers every GuaranteedRewardType value. The render code treats DISABLED as switching
        // off the per-reward guaranteed-win display.
        this.addComponent(view, new EditableListSingleOption(
                SlotCompound.from(8, 6),
                createData(
                        XMaterial.HEART_OF_THE_SEA.or(XMaterial.MELON_SLICE),
                        Translatable.literal("&aGuaranteed Mode"),
                        Translatable.literal("&7By clicking here you will be able",
                                "&7to define the type of guarantee rewards.",
                                "",
                                "&7By default no reward is guaranteed,",
                                "&7you can configure this on the reward.")
                ), Arrays.asList(GuaranteedRewardType.values()), crateType.getGuaranteedRewardType())
                .setOnOptionChange(value -> {
                    crateType.setGuaranteedRewardType(value);
                    EditorFacade.saveCrate(view, crateType);
                }).setItemFormatter(value -> Translatable.literal(StringUtil.humanize(value)))
                .setFixedPosition(true));
    }

    private void save(ContainerView view) {
        try{
            CratesManager manager = Crates.getCratesManager();
            if(crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
            view.getViewer().closeInventory();
        }
    }

    /**
     * Paginated list of the crate's rewards. The fields below hold state that spans clicks and
     * renders, so one instance must stay attached to the view for reordering to work.
     */
    private class RewardsListComponent extends SimplePaginatedList<CustomReward> {

        /**
         * When true, a click selects or swaps entries instead of opening or deleting them, and the
         * add button is hidden.
         */
        @Getter
        private boolean reordering;

        /**
         * Position in the displayed list of the first click of a pending swap; null when nothing
         * is selected.
         */
        @Getter
        private Integer currentSelectionIndex;

        /**
         * Identifiers of the rewards that stand in for a whole rarity group; refilled by
         * buildGroupedRewardsList and read by the render and click handlers.
         */
        @Getter
        private final Set<String> groupRepresentativeIds = new LinkedHashSet<>();

        /**
         * Clearing the selection when reordering turns off keeps a stale index from causing a swap
         * later.
         */
        public void setReordering(boolean value) {
            reordering = value;
            if (!value) {
                currentSelectionIndex = null;
            }
        }

        private boolean isGroupRepresentative(CustomReward reward) {
            return groupRepresentativeIds.contains(reward.getIdentifier());
        }

        /**
         * Returns null for rewards that belong to no rarity group; every grouping decision depends
         * on that null.
         */
        private String getGroupRarityId(CustomReward reward) {
            return InformationRegistry.getValue(reward, Addons.RARITY_GROUP_REWARDS, String.class);
        }

        // One representative per rarity group comes first, followed by all ungrouped rewards
        private List<CustomReward> buildGroupedRewardsList() {
            List<CustomReward> all = crateType.getRegisteredRewards();
            List<CustomReward> groups = new ArrayList<>();
            List<CustomReward> ungrouped = new ArrayList<>();
            Set<String> seenGroupRarities = new LinkedHashSet<>();
            // Cleared before each rebuild so rewards that have left a group no longer count as
            // representatives.
            groupRepresentativeIds.clear();

            // Example: A(rare), B(none), C(rare), D(epic) gives [A, D, B]. The representatives are
            // A and D, and C is hidden behind A's chest.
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

            List<CustomReward> result = new ArrayList<>(groups);
            result.addAll(ungrouped);
            return result;
        }

        /**
         * Counts across all registered rewards, not just the displayed ones. The rarityId must be
         * non-null; the callers only pass the group id of a representative.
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

        public RewardsListComponent() {
            // A 7-wide, 3-row grid starting at slot 10, with page buttons at (1,3) and (9,3) and
            // items aligned left.
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)), crateType.getRegisteredRewards());
            this.id = "crate-rewards";
            // The supplier replaces the plain reward list given to super, so the entries shown are
            // always the grouped list rebuilt from crateType.
            this.setItemsSupplier(view -> buildGroupedRewardsList());
            this.setOnItemRender((context, index, item, reward) -> {
                // The first pick of a pending swap is drawn as a yellow pane so the player can see
                // which slot will move.
                if (currentSelectionIndex != null && index == currentSelectionIndex) {
                    item.withItem(XMaterial.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName(t("editor.crate.rewards.reordering.selected.title")[0]);
                    return;
                }

                // A group representative renders as a chest named after the group, using the
                // rarity display text if it is non-blank and the raw group id otherwise.
                if (isGroupRepresentative(reward)) {
                    String groupRarity = getGroupRarityId(reward);
                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    String displayName = rarityDisplay != null && !rarityDisplay.trim().isEmpty()
                            ? rarityDisplay : groupRarity;
                    // The stack size shows the member count within Minecraft's 1..64 stack range:
                    // 0 shows as 1, 5 as 5 and 100 as 64.
                    int count = countRewardsInGroup(groupRarity);
                    item.withItem(XMaterial.CHEST)
                            .withAmount(Math.min(64, Math.max(1, count)))
                            .withDisplayName(displayName + " &7Rewards")
                            .withLore(LoreBuilder.builder(EditorCrateRewardsLayout.this)
                                    .description("&7This group contains &e" + count + " &7reward" + (count != 1 ? "s" : "") + ".")
                                    .actions(ClickAction.NAVIGATE)
                                    .build());
                    return;
                }

                // Rewards without a display item fall back to CustomReward.INVALID_REWARD so
                // rendering still has a stack to show.
                ItemStack displayItem = Operations.o(reward.getDisplayItem())
                        .map(Item::build).orElse(CustomReward.INVALID_REWARD);

                // Selective mode shows the required keys instead of weight and chance.
                if (crateType.getRewardsMode() == RewardsMode.SELECTIVE) {
                    LoreBuilder builder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                            .description(ItemStackUtil.extractRawLore(displayItem))
                            .actions(getItemClickActions(reward))
                            .error(() -> !reward.isDisplayValid(), Translatable.key("editor.errors.invalid-reward-display"));

                    builder.attribute(label("required-keys"), reward.getRequiredKeys());

                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    if (rarityDisplay != null && !rarityDisplay.trim().isEmpty()) {
                        builder.attribute(Translatable.literal("Rarity"), rarityDisplay);
                    }

                    // Names are numbered from the display index, so index 2 becomes "§a3.
                    // Diamond".
                    String rewardName = RItemStack.of(displayItem).displayName().toPlainText();
                    item.withItem(displayItem)
                            .withDisplayName("§a" + (index + 1) + ". " + rewardName)
                            .withLore(builder.build());
                } else {
                    // The raw weight is shown next to the chance, which RewardFacade computes
                    // against all registered rewards for the viewing player.
                    double effectivePercentage = reward.getWeight();
                    double chance = RewardFacade.calculateChance(reward, crateType.getRegisteredRewards(), context.getViewer());

                    LoreBuilder builder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                            .actions(getItemClickActions(reward))
                            .error(() -> !reward.isDisplayValid(), Translatable.key("editor.errors.invalid-reward-display"));

                    String rewardDisplayName = RItemStack.of(displayItem).displayName().toPlainText();
                    String displayName = "§a" + (index + 1) + ". " + rewardDisplayName;
                    // A guaranteed-win count shows only when the reward has a count above zero and
                    // the crate's guaranteed mode is not DISABLED.
                    boolean guaranteedWin = reward.getGuaranteedWin() > 0 && crateType.getGuaranteedRewardType() != GuaranteedRewardType.DISABLED;

                    // Guaranteed rewards lose their green colour: they turn yellow if they can
                    // also be won by weight, and red if their weight is 0 and they come only
                    // through the guarantee.
                    if (guaranteedWin) {
                        builder.attribute(label("openings"), reward.getGuaranteedWin());
                        if (effectivePercentage > 0D) {
                            displayName = "§e" + ChatColor.stripColor(displayName);
                        } else {
                            displayName = "§c" + ChatColor.stripColor(displayName);
                        }
                    }

                    // Weight and chance are hidden only for guaranteed rewards with zero weight,
                    // where a random chance would mean nothing.
                    if (!guaranteedWin || effectivePercentage > 0D) {
                        builder.attribute(label("weight"), Constants.DECIMAL1_FORMAT.format(effectivePercentage), guaranteedWin)
                                .attribute(label("chance"), Constants.DECIMAL2_FORMAT.format(chance) + "%");
                    }

                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    if (rarityDisplay != null && !rarityDisplay.trim().isEmpty()) {
                        builder.attribute(Translatable.literal("Rarity"), rarityDisplay);
                    }

                    // The item's own lore is added after the attributes, so the builder's output
                    // has the details first.
                    builder.description(ItemStackUtil.extractRawLore(displayItem));
                    item.withItem(displayItem)
                            .withDisplayName(displayName)
                            .withLore(builder.build());
                }
            }).setOnItemClick((context, index, reward) -> {
                // Reordering takes two clicks. The first stores the index; the second swaps the
                // two positions in crateType and saves. Example: clicks on 2 then 5 swap entries 2
                // and 5. The indices come from the displayed list.
                if (reordering) {
                    if (currentSelectionIndex == null) {
                        currentSelectionIndex = index;
                        context.getContainerView().updateView();
                    } else {
                        int selectedIndex = currentSelectionIndex;
                        currentSelectionIndex = null;
                        // Clicking the selected slot again only clears the selection, with no swap
                        // and no save.
                        if (selectedIndex != index) {
                            crateType.swapRewards(selectedIndex, index);
                            EditorFacade.saveCrate(context.getContainerView(), crateType);
                        }
                        context.getContainerView().updateView();
                    }
                } else if (isGroupRepresentative(reward)) {
                    String groupRarity = getGroupRarityId(reward);
                    String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
                    String displayName = rarityDisplay != null && !rarityDisplay.trim().isEmpty()
                            ? rarityDisplay : groupRarity;
                    EditorFacade.EditorLayout groupLayout = EditorRegistry.getRarityGroup(PremiumEditorKeys.RARITY_GROUP, crateType, groupRarity, displayName, EditorCrateRewardsLayout.this);
                    // The registry can return null, and then the click does nothing.
                    if (groupLayout != null) {
                        groupLayout.open(context.getViewer());
                    }
                } else if (context.isLeftClick()) {
                    // A left click on an ordinary reward opens its own editor with this layout as
                    // parent.
                    new EditorCrateRewardLayout(crateType, reward, EditorCrateRewardsLayout.this).open(context.getContainerView());
                } else if (context.isRightClick()) {
                    Player player = context.getViewer();
                    // A right click deletes only after confirmation. Confirming removes the
                    // reward, saves and redraws; declining reopens this screen for the player.
                    ConfirmationMenu confirmation = new ConfirmationMenu(PhoenixCrates.getLegacyInstance(), "Do you want to delete this reward?",
                            () -> {
                                crateType.removeReward(reward);
                                EditorFacade.saveCrate(context.getContainerView(), crateType);
                                context.getContainerView().updateView();
                            },() -> EditorCrateRewardsLayout.this.open(player),
                            Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD));
                    confirmation.open(player);
                }
            });
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // While reordering, the add slot renders as air, so no reward can be added during a
            // swap.
            if (reordering) {
                return VirtualItem.from(XMaterial.AIR);
            }
            boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
            LoreBuilder loreBuilder = LoreBuilder.builder(EditorCrateRewardsLayout.this)
                    .description(Translatable.key("editor.crate.rewards.add.description"))
                    .actions(
                            ClickAction.ADD(ClickAction.ClickType.LEFT, label("reward")),
                            ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, label("multiple-rewards"))
                    );
            // On lite, the multiple-rewards error line always shows, since that feature is never
            // offered there.
            if(lite) {
                loreBuilder.error(() -> true, Translatable.literal("&cMultiple Rewards only available on the premium version."));
            }

            return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                    .withDisplayName(t("editor.crate.rewards.add.title")[0])
                    .withLore(loreBuilder.build())
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(click -> {
                        // Shift-click is the multiple-rewards path; it does nothing on lite or
                        // when the registry has no such layout. It returns early so it never falls
                        // through to adding a single reward.
                        if(click.isShiftClick()) {
                            if(!lite) {
                                EditorFacade.EditorLayout addMultipleLayout = EditorRegistry.get(PremiumEditorKeys.ADD_MULTIPLE_REWARDS, crateType, EditorCrateRewardsLayout.this);
                                if(addMultipleLayout != null) {
                                    addMultipleLayout.open(context.getViewer());
                                }
                            }
                            return;
                        }

                        Player viewer = context.getViewer();
                        // Opening the editor for a fresh empty reward can throw; the player then
                        // gets an error message and the inventory closes instead of being left on
                        // a broken screen.
                        try {
                            new EditorCrateRewardLayout(crateType, RewardFacade.buildEmpty(), EditorCrateRewardsLayout.this).open(context.getContainerView());
                        } catch (Exception e) {
                            Translations.error(viewer, e);
                            viewer.closeInventory();
                        }
                    });
        }

        /**
         * The lore hints follow the reordering flag: a single reorder action while reordering,
         * otherwise edit on left click and delete on right click, matching the click handler's
         * branches for ordinary rewards.
         */
        public List<ClickAction> getItemClickActions(CustomReward reward) {
            if (reordering) {
                return Lists.newArrayList(
                        new ClickAction(ClickAction.ClickType.LEFT, label("reorder-reward"))
                );
            } else {
                return Lists.newArrayList(
                        ClickAction.EDIT(ClickAction.ClickType.LEFT, label("reward")),
                        ClickAction.DELETE(ClickAction.ClickType.RIGHT, label("reward"))
                );
            }
        }
    }
}
