/*
 * Builds a paginated inventory menu that previews the rewards of one crate type. For each reward
 * it shows the configured percentage, the chance relative to the other rewards and, when a
 * guaranteed win is set, how many openings remain for the viewing player. onOpen sets the title
 * and rows from the configuration. onPrepare attaches a SimplePaginatedList whose provider fetches
 * the rewards and recomputes cachedMaxPercentage, and the render callback divides each reward's
 * percentage by that sum. The nested configuration classes supply the default layout, the
 * pagination buttons and the lore templates for random and selective reward modes.
 */
package com.norsavo.phoenixcrates.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class CratePreviewMenu extends GenericConfigurableLayout<CratePreviewMenu.CratePreviewMenuConfiguration> {
    /**
     * Prints at most two decimal places and drops trailing zeros, so 33.3333 shows as 33.33 and
     * 50.0 as 50.
     */
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Present only when the menu is built from a Crate; getAvailableRewards uses it to choose
     * between registered and available rewards.
     */
    private final Optional<Crate> crate;
    private final CrateType crateType;
    /**
     * Sum of the percentages of the listed rewards, used as the denominator for each reward's
     * chance. The constructors seed it, and the pagination provider overwrites it each time it
     * fetches the list.
     */
    private double cachedMaxPercentage;

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, @NonNull Crate crate) {
        super(configuration);
        this.crate = Optional.of(crate);
        this.crateType = crate.getType();
        // Sums the available rewards of the crate's type; for percentages 10, 30 and 60 the sum is
        // 100.
        this.cachedMaxPercentage = new ArrayList<>(crate.getType().getAvailableRewards()).stream().mapToDouble(CrateReward::getPercentage).sum();
    }

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, CrateType crateType) {
        super(configuration);
        this.crate = Optional.empty();
        this.crateType = crateType;
        this.cachedMaxPercentage = new ArrayList<>(crateType.getAvailableRewards()).stream().mapToDouble(CrateReward::getPercentage).sum();
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // The %crate% token in the configured title is replaced with the crate type's display name
        // formatted for this viewer, and then any further placeholders are resolved for the same
        // viewer.
        context.setContainerTitle(
                Placeholders.setPlaceholders(
                        PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle(), "%crate%", crateType.getFormattedDisplayName(context.getViewer())),
                        context.getViewer()
                )
        );
        // The row count from the settings, 6 by default, selects the container type.
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is created once per view and kept under this metadata key, so later
        // preparations of the same view reuse it.
        SimplePaginatedList<CrateReward> rewards = view.computeMetadataIfAbsent("preview-rewards.list", this::createPaginationComponent);
        addComponent(view, rewards);
    }

    private List<CrateReward> getAvailableRewards() {
        // With a Crate the list comes from its type's registered rewards; otherwise it comes from
        // the stored type's available rewards.
        if(crate.isPresent()) {
            return crate.get().getType().getRegisteredRewards();
        }
        return Objects.requireNonNull(crateType).getAvailableRewards();
    }

    private SimplePaginatedList<CrateReward> createPaginationComponent() {
        return createSimplePagination(
                getConfiguration(),
                CrateReward.class,
                view -> {
                    List<CrateReward> rewards = getAvailableRewards();
                    // Recomputed from the list just fetched, so the chance below is measured
                    // against these rewards rather than against the constructor's total.
                    cachedMaxPercentage = new ArrayList<>(rewards).stream().mapToDouble(CrateReward::getPercentage).sum();
                    return rewards;
                }
        ).setOnItemRender((context, index, item, reward) -> {
            CratePreviewMenuConfiguration containerConfiguration = getConfiguration();
            // RANDOM mode uses the random-mode templates, and every other mode uses the
            // selective-mode ones.
            RewardItemConfiguration reviewConfiguration = (crateType.getRewardsMode() == RewardsMode.RANDOM ? containerConfiguration.getRewardRandomModeItem() : containerConfiguration.getRewardSelectiveModeItem());
            // Chance is the reward's share of the total: with percentages 5 and 15 the total is
            // 20, so the first shows 25 and the second 75.
            Double chance = (reward.getPercentage() / this.cachedMaxPercentage) * 100;
            // When every percentage is 0, the result is 0 divided by 0, which gives NaN and is
            // shown as 0.
            if (chance.isNaN()) chance = 0D;

            // A reward without a display item is shown with CrateReward.INVALID_REWARD instead.
            ItemBuilder builder = ItemBuilder.of(reward.getDisplayItem().orElse(CrateReward.INVALID_REWARD));
            List<String> lore = Translations.r(reviewConfiguration.getLore(),
                    "%reward_lore%", builder.getLore(),
                    "%percentage%", DECIMAL_FORMAT.format(reward.getPercentage()),
                    "%chance%", DECIMAL_FORMAT.format(chance),
                    "%required_keys%", reward.getRequiredKeys());
            // The openings this viewer has counted on this crate type drive the guaranteed-win
            // countdown.
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(context.getViewer());
            int totalOpenings = playerData.getOpenedCratesAmount(crateType.getIdentifier());
            int amountsLeft = 0;

            // SEQUENTIAL counts down once: with a guaranteed win of 10 and 7 openings, 3 remain,
            // and from 10 openings on nothing is shown.
            if (crateType.getGuaranteedRewardType() == GuaranteedRewardType.SEQUENTIAL) {
                if (reward.getGuaranteedWin() > 0) {
                    int t = reward.getGuaranteedWin() - totalOpenings;
                    if (t > 0) {
                        amountsLeft = t;
                    }
                }
            } else if (reward.getGuaranteedWin() > 0) {
                // Other types repeat every guaranteedWin openings: with 10 and 23 openings, 10 - 3
                // = 7 remain, and at 20 openings a full 10 remain, so the result is never 0 here.
                amountsLeft = reward.getGuaranteedWin() - (totalOpenings % reward.getGuaranteedWin());
            }
            if (amountsLeft > 0) {
                // Only the first line of the translated message is appended below the templated
                // lore.
                lore.add(t("crate.guaranteed-win-openings", "%openings%", amountsLeft)[0]);
            }

            // The name template gets the display item's own name plus the same percentage, chance
            // and required-key values as the lore.
            item.withItem(builder)
                    .withDisplayName(
                            Translations.r(reviewConfiguration.getName(),
                                    "%reward_name%", builder.getDisplayName(),
                                    "%percentage%", DECIMAL_FORMAT.format(reward.getPercentage()),
                                    "%chance%", DECIMAL_FORMAT.format(chance),
                                    "%required_keys%", reward.getRequiredKeys()
                            ))
                    .withLore(lore);
        });
    }

    @Getter
    public static class CratePreviewMenuConfiguration extends PaginatedContainerConfiguration {

        /**
         * Name and lore templates used when the crate type is in RANDOM mode.
         */
        @ConfigField(legacyPaths = "review", path = "reward.random-mode")
        protected final RewardItemConfiguration rewardRandomModeItem;

        /**
         * Templates used for every other rewards mode.
         */
        @ConfigField(legacyPaths = "review", path = "reward.selective-mode")
        protected final RewardItemConfiguration rewardSelectiveModeItem;

        public CratePreviewMenuConfiguration() {
            super();

            settings.setType("REWARDS_PREVIEW");
            // The %crate% token in this default title is filled in by onOpen.
            settings.setTitle("%crate% Rewards");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Inherited default items are dropped, so only the filler and the close button below
            // remain.
            items.clear();
            items.put(
                    "down-filler",
                    new ContainerItemsConfiguration.ItemConfiguration(
                            new SlotCompound(45, 53),
                            new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                            1,
                            0,
                            false,
                            "&e",
                            Lists.newArrayList(),
                            Lists.newArrayList()
                    )
            );
            items.put(
                    "close-menu",
                    new ContainerItemsConfiguration.ItemConfiguration(
                            new SlotCompound(49, 49),
                            new ComplexMaterial(XMaterial.BARRIER),
                            1,
                            0,
                            false,
                            "&aClose Menu",
                            Lists.newArrayList(
                                    "&7Click here to close this menu.",
                                    "",
                                    "&6Left-Click: &eClose menu."
                            ),
                            Lists.newArrayList(
                                    "[CLOSE_INVENTORY]"
                            )
                    )
            );

            // Reward items fill the pagination slots from the left, empty slots get the AIR fill
            // item, and the arrow items in slots 18 and 26 act as the previous and next page
            // buttons.
            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.AIR),
                    0,
                    false,
                    "",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(18),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    false,
                    "&6Previous page - Page %page%",
                    Lists.newArrayList(
                            "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"
                    ),
                    Lists.newArrayList()
            ));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(26),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    false,
                    "&6Next page - Page %page%",
                    Lists.newArrayList(
                            "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"
                    ),
                    Lists.newArrayList()
            ));

            // Random mode shows both percentage and chance, each followed by a literal % sign
            // after its placeholder.
            rewardRandomModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&eYour percentage: &6%percentage%%",
                            "&eYour chance: &6%chance%%",
                            "",
                            "&7Check our &6&lWIKI &7to understand the difference",
                            "&7between percentage and chance.",
                            "",
                            "&7(This lore is configured at the menus folder)"
                    )
            );

            // Selective mode shows the required key count instead of percentage and chance.
            rewardSelectiveModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&eRequired Keys: &6%required_keys%",
                            "",
                            "&7(This lore is configured at the menus folder)"
                    )
            );
        }

        @Override
        public CratePreviewMenuConfiguration clone() {
            return new CratePreviewMenuConfiguration();
        }
    }

    @Getter
    public static class RewardItemConfiguration {

        @ConfigField
        protected String name;

        @ConfigField
        protected List<String> lore;

        /**
         * Leaves name and lore null.
         */
        public RewardItemConfiguration() { }

        /**
         * name and lore are templates whose %reward_name%, %reward_lore%, %percentage%, %chance%
         * and %required_keys% tokens the render callback fills in for each reward.
         */
        public RewardItemConfiguration(String name, List<String> lore) {
            this.name = name;
            this.lore = lore;
        }
    }
}
