package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.rewards.GuaranteedRewardCalculator;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.placeholders.Placeholder;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Generated;
import lombok.Getter;
import lombok.NonNull;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
public class CratePreviewMenu extends GenericConfigurableLayout<CratePreviewMenu.CratePreviewMenuConfiguration> {

    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private final Optional<Crate> crate;
    private final CrateType crateType;
    private final String filterRarityId;
    private Runnable onCloseAction;
    private boolean ignoreNextClose;
    private double cachedMaxPercentage;

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, @NonNull Crate crate) {
        this(configuration, crate, null);
    }

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId) {
        super(configuration);
        this.crate = Optional.of(crate);
        this.crateType = crate.getType();
        this.filterRarityId = filterRarityId;
        this.cachedMaxPercentage = new ArrayList<>(crate.getType().getAvailableRewards()).stream().mapToDouble(CustomReward::getWeight).sum();
    }

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, CrateType crateType) {
        this(configuration, crateType, null);
    }

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, CrateType crateType, String filterRarityId) {
        super(configuration);
        this.crate = Optional.empty();
        this.crateType = crateType;
        this.filterRarityId = filterRarityId;
        this.cachedMaxPercentage = new ArrayList<>(crateType.getAvailableRewards()).stream().mapToDouble(CustomReward::getWeight).sum();
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(),
                getConfiguration().getSettings().getTitle(),
                "%crate%",
                crateType.getFormattedDisplayName(context.getViewer())), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onClose(CloseViewContext context) {
        if (this.ignoreNextClose) {
            this.ignoreNextClose = false;
            return;
        }

        if (this.onCloseAction != null && Utilities.isPlayerOnline(context.getViewer())) {
            Runnable action = this.onCloseAction;
            Crates.getScheduler().runSync(context.getViewer(), () -> {
                if (Utilities.isPlayerOnline(context.getViewer())) {
                    action.run();
                }
            });
        }
    }

    @Override
    public void onPrepare(ContainerView view) {
        SimplePaginatedList<CustomReward> rewards = view.computeMetadataIfAbsent("preview-rewards.list", this::createPaginationComponent);
        addComponent(view, rewards);
        addComponent(view, createAvailableKeysComponent());
    }

    private SimpleComponent createAvailableKeysComponent() {
        return new SimpleComponent(getConfiguration().getAvailableKeysItem().getSlot(), null) {
            @Override
            public void onRender(RenderViewContext context) {
                // Rendering keys
                Player player = context.getViewer();
                ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysConfig = CratePreviewMenu.this.getConfiguration().getAvailableKeysItem().clone();

                List<String> keys = new ArrayList<>();
                int position = 1;
                for (Key key : KeyFacade.getCrateKeys(crateType)) {
                    keys.add(CratePreviewMenu.this.r(CratePreviewMenu.this.getConfiguration().getKeyDisplay(),
                            "%position%", position,
                            "%name%", key.getFormattedDisplayName(player),
                            "%amount%", KeyFacade.countTotalAvailableKeys(key, player)));
                    position++;
                }

                int totalAvailableKeys = KeyFacade.countTotalAvailableKeys(crateType, player);

                availableKeysConfig.setDisplayName(CratePreviewMenu.this.r(availableKeysConfig.getDisplayName(),
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crateType.getFormattedDisplayName(player)));
                availableKeysConfig.setLore(CratePreviewMenu.this.r(availableKeysConfig.getLore(),
                        "%keys%", keys,
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crateType.getFormattedDisplayName(player)));

                CratePreviewMenu.this.setItem(context, availableKeysConfig, click -> {
                });
            }
        };
    }

    private List<CustomReward> getAvailableRewards() {
        List<CustomReward> rewards;
        if (crate.isPresent()) {
            rewards = crate.get().getType().getRegisteredRewards();
        } else {
            rewards = Objects.requireNonNull(crateType).getAvailableRewards();
        }

        if (this.filterRarityId != null) {
            return rewards.stream()
                    .filter(r -> this.filterRarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
                    .collect(Collectors.toList());
        }
        return rewards;
    }

    private Map<String, String> computeGroupRarities() {
        Map<String, String> groupRarities = new HashMap<>();
        if (this.filterRarityId != null) return groupRarities;

        for (CustomReward reward : getAvailableRewards()) {
            String groupId = InformationRegistry.getValue(reward, Addons.RARITY_GROUP_REWARDS, String.class);
            if (groupId != null) {
                groupRarities.putIfAbsent(groupId, groupId);
            }
        }
        return groupRarities;
    }

    private Set<String> computeGroupRepresentatives(Map<String, String> groupRarities) {
        Set<String> representatives = new HashSet<>();
        if (groupRarities.isEmpty()) return representatives;
        Set<String> seenRarityIds = new HashSet<>();
        for (CustomReward reward : getAvailableRewards()) {
            String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
            if (rarityId != null && groupRarities.containsKey(rarityId)) {
                if (seenRarityIds.add(rarityId)) {
                    representatives.add(reward.getIdentifier());
                }
            }
        }
        return representatives;
    }

    private long countRewardsInGroup(String rarityId, Player viewer) {
        return getAvailableRewards().stream()
                .filter(r -> rarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
                .filter(r -> !isObtained(r, viewer))
                .count();
    }

    private boolean isObtained(CustomReward reward, Player viewer) {
        return getConfiguration().isSkipObtainedRewards()
                && viewer != null
                && reward.isObtainedBy(viewer, crateType.getIdentifier());
    }

    private SimplePaginatedList<CustomReward> createPaginationComponent() {
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);

        return (SimplePaginatedList) createSimplePagination(getConfiguration(), CustomReward.class, (view) -> {
            List<CustomReward> rewardsList = getAvailableRewards();
            if (getConfiguration().isSkipObtainedRewards()) {
                Player viewer = view.getViewer();
                rewardsList = rewardsList.stream()
                        .filter(reward -> groupRepresentatives.contains(reward.getIdentifier())
                                || !isObtained(reward, viewer))
                        .collect(Collectors.toList());
            }

            cachedMaxPercentage = new ArrayList<>(rewardsList).stream().mapToDouble(CustomReward::getWeight).sum();

            if (!groupRepresentatives.isEmpty()) {
                List<CustomReward> groups = new ArrayList<>();
                List<CustomReward> ungrouped = new ArrayList<>();
                for (CustomReward reward : rewardsList) {
                    if (groupRepresentatives.contains(reward.getIdentifier())) {
                        groups.add(reward);
                    } else {
                        String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
                        if (rarityId == null || !groupRarities.containsKey(rarityId)) {
                            ungrouped.add(reward);
                        }
                    }
                }
                List<CustomReward> ordered = new ArrayList<>(groups);
                ordered.addAll(ungrouped);
                rewardsList = ordered;
            }

            return rewardsList;
        }).setOnItemRender((context, index, item, reward) -> {
            if (groupRepresentatives.contains(reward.getIdentifier())) {
                String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
                if (rarityId != null && groupRarities.containsKey(rarityId)) {
                    renderGroupItem(context, item, reward, rarityId);
                    return;
                }
            }

            CratePreviewMenuConfiguration containerConfiguration = getConfiguration();
            long now = System.currentTimeMillis();
            boolean isTimeLimited = reward.getTimeLimitedExpiry() > 0 && reward.getTimeLimitedExpiry() > now;
            boolean timeLimitedExpired = reward.getTimeLimitedExpiry() > 0 && !isTimeLimited;
            RewardItemConfiguration reviewConfiguration = isTimeLimited ? containerConfiguration.getRewardTimeLimitedItem() : crateType.getRewardsMode() == RewardsMode.RANDOM ?
                    containerConfiguration.getRewardRandomModeItem() :
                    containerConfiguration.getRewardSelectiveModeItem();
            RItemStack rItem = RItemStack.of(Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD));

            List<CustomReward> allRewards = getAvailableRewards();
            Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                    .with("viewer", context.getViewer())
                    .with("rewards", allRewards)
                    .with("crate", crateType.getIdentifier());

            if (isTimeLimited) {
                placeholderContext.with("time", TimeUtil.formatLargestUnit(reward.getTimeLimitedExpiry() - now,
                        containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(),
                        containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()));
            }

            List<String> lore = placeholderContext.parse(reviewConfiguration.getLore());
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(context.getViewer());

            int totalOpenings = playerData.getOpenedCratesAmount(crateType.getIdentifier());
            int amountsLeft = 0;

            int remainingOpenings = GuaranteedRewardCalculator.getRemainingOpenings(crateType, reward, totalOpenings);
            if (remainingOpenings > 0 && remainingOpenings != Integer.MAX_VALUE) {
                amountsLeft = remainingOpenings;
            }

            if (amountsLeft > 0) {
                lore.add(t("crate.guaranteed-win-openings", "%openings%", amountsLeft)[0]);
            }

            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
            int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crateType.getIdentifier(), reward.getIdentifier());

            long winCooldownRemaining = reward.getWinLimitCooldown() > 0
                    ? Math.max(0, reward.getWinLimitCooldown() * 1000L - (now - playerData.getRewardCooldown(reward.getIdentifier())))
                    : 0;
            boolean winCooldownActive = winCooldownRemaining > 0;
            long lastGlobalWin = Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(crateType.getIdentifier(), reward.getIdentifier());
            long globalCooldownRemaining = reward.getGlobalWinLimitCooldown() > 0
                    ? Math.max(0, reward.getGlobalWinLimitCooldown() * 1000L - (now - lastGlobalWin))
                    : 0;
            boolean globalWinCooldownActive = globalCooldownRemaining > 0;

            int effectiveWinAmount = (reward.getWinLimitCooldown() > 0 && !winCooldownActive && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) ? 0 : winAmount;
            int effectiveGlobalWinAmount = (reward.getGlobalWinLimitCooldown() > 0 && !globalWinCooldownActive && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()) ? 0 : globalWinAmount;

            placeholderContext.with("win_amount", effectiveWinAmount)
                    .with("win_limit", reward.getWinLimits() < 0 ? "∞" : String.valueOf(reward.getWinLimits()))
                    .with("global_win_amount", effectiveGlobalWinAmount)
                    .with("global_limit", reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(reward.getGlobalWinLimit()))
                    .with("cooldown", TimeUtil.formatLargestUnit(winCooldownRemaining,
                            containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(),
                            containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()))
                    .with("global_cooldown", TimeUtil.formatLargestUnit(globalCooldownRemaining,
                            containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(),
                            containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()));

            boolean isBlacklistRestricted = reward.isBlacklistRestricted(context.getViewer());
            boolean isRequiredPermMissing = reward.isRequiredPermissionMissing(context.getViewer());
            boolean isDisabled = !reward.isEnabled();

            List<String> lockReasons = new ArrayList<>();
            if (isDisabled) lockReasons.addAll(placeholderContext.parse(containerConfiguration.getDisabledLore()));
            if (reward.getWinLimits() > 0 && !isDisabled && !timeLimitedExpired)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitLore()));
            if (winCooldownActive)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitCooldownLore()));
            if (reward.getGlobalWinLimit() > 0 && !isDisabled && !timeLimitedExpired)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitLore()));
            if (globalWinCooldownActive)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitCooldownLore()));
            if (timeLimitedExpired)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getTimeLimitedExpiredLore()));
            if (isBlacklistRestricted)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRestrictedPermissionLore()));
            if (isRequiredPermMissing)
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRequiredPermissionLore()));

            if (isDisabled) {
                ContainerItemsConfiguration.NonSlotItemConfiguration lockedConfig = containerConfiguration.getLockedRewardItem();
                List<String> lockedLore = new ArrayList<>(placeholderContext.parse(lockedConfig.getLore()));
                if (!lockReasons.isEmpty()) {
                    if (!lockedLore.isEmpty()) lockedLore.add("");
                }
                lockedLore.addAll(lockReasons);

                item.withItem(lockedConfig.getMaterial())
                        .withDisplayName(placeholderContext.parse(lockedConfig.getDisplayName()))
                        .withLore(lockedLore);
            } else {
                if (!lockReasons.isEmpty()) {
                    if (!lore.isEmpty()) lore.add("");
                }
                lore.addAll(lockReasons);

                item.withItem(rItem)
                        .withDisplayName(placeholderContext.parse(reviewConfiguration.getName()))
                        .withLore(lore);
            }
        });
    }

    private void renderGroupItem(RenderViewContext context, VirtualItem item, CustomReward groupRepresentative, String rarityId) {
        Item groupDisplayItem = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_ITEM, Item.class);
        String rarityDisplayName = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_NAME, String.class);
        long groupSize = countRewardsInGroup(rarityId, context.getViewer());

        ItemStack displayStack = groupDisplayItem != null
                ? groupDisplayItem.build()
                : XMaterial.CHEST.parseItem();

        boolean hasCustomName = groupDisplayItem instanceof BaseItem && ((BaseItem) groupDisplayItem).getCustomName() != null;
        boolean hasCustomLore = groupDisplayItem instanceof BaseItem && ((BaseItem) groupDisplayItem).getCustomLore() != null && !((BaseItem) groupDisplayItem).getCustomLore().isEmpty();

        item.withItem(displayStack)
                .withDisplayName(hasCustomName
                        ? ((BaseItem) groupDisplayItem).getCustomName()
                        : "&a" + (rarityDisplayName != null ? rarityDisplayName : "Rewards Group"))
                .withLore(hasCustomLore
                        ? ((BaseItem) groupDisplayItem).getCustomLore()
                        : Lists.newArrayList("&7Click to view rewards in this category.", "", "&7Rewards: &e" + groupSize))
                .whenClick(click -> openGroupPreview(click.getViewer(), groupRepresentative, rarityId));
    }

    private void openGroupPreview(Player player, CustomReward representative, String rarityId) {
        CratePreviewMenuConfiguration config = getConfiguration();
        String customMenuName = InformationRegistry.getValue(representative, Addons.RARITY_PREVIEW_MENU, String.class);
        if (customMenuName != null && !customMenuName.isEmpty()) {
            try {
                ContainerConfiguration resolved = MenuFactory.getInstance().getConfigurationOrNull(customMenuName);
                if (resolved instanceof CratePreviewMenuConfiguration) config = (CratePreviewMenuConfiguration) resolved;
            } catch (Exception ignored) {}
        }

        CratePreviewMenu groupMenu = crate.isPresent()
                ? new CratePreviewMenu(config, crate.get(), rarityId)
                : new CratePreviewMenu(config, crateType, rarityId);

        groupMenu.onCloseAction = () -> open(player);
        this.ignoreNextClose = true;
        groupMenu.open(player);
    }

    public static class RewardItemConfiguration {
        @ConfigField
        protected String name;

        @ConfigField
        protected List<String> lore;

        @Generated
        public String getName() { return this.name; }
        @Generated
        public List<String> getLore() { return this.lore; }
        @Generated
        public RewardItemConfiguration() {}
        @Generated
        public RewardItemConfiguration(String name, List<String> lore) { this.name = name; this.lore = lore; }
    }

    @Getter
    public static class CratePreviewMenuConfiguration extends PaginatedContainerConfiguration {

        @ConfigField(path = "reward.random-mode", legacyPaths = "review")
        protected final RewardItemConfiguration rewardRandomModeItem;

        @ConfigField(path = "reward.selective-mode", legacyPaths = "review")
        protected final RewardItemConfiguration rewardSelectiveModeItem;

        @ConfigField(path = "reward.extra.time-limited-reward")
        protected final RewardItemConfiguration rewardTimeLimitedItem;

        @ConfigField(path = "available-keys")
        protected final ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysItem;

        @ConfigField(path = "available-keys.key-display")
        protected final String keyDisplay;

        @ConfigField(path = "reward.locked.item")
        protected final ContainerItemsConfiguration.NonSlotItemConfiguration lockedRewardItem;

        @ConfigField(path = "reward.locked.win-limit")
        protected final List<String> winLimitLore;

        @ConfigField(path = "reward.locked.global-win-limit")
        protected final List<String> globalWinLimitLore;

        @ConfigField(path = "reward.locked.restricted-permission")
        protected final List<String> restrictedPermissionLore;

        @ConfigField(path = "reward.locked.required-permission")
        protected final List<String> requiredPermissionLore;

        @ConfigField(path = "time-format.days")
        protected final String daysFormat;

        @ConfigField(path = "time-format.hours")
        protected final String hoursFormat;

        @ConfigField(path = "time-format.minutes")
        protected final String minutesFormat;

        @ConfigField(path = "time-format.seconds")
        protected final String secondsFormat;

        @ConfigField(path = "reward.locked.disabled")
        protected final List<String> disabledLore;

        @ConfigField(path = "reward.locked.win-limit-cooldown")
        protected final List<String> winLimitCooldownLore;

        @ConfigField(path = "reward.locked.global-win-limit-cooldown")
        protected final List<String> globalWinLimitCooldownLore;

        @ConfigField(path = "reward.locked.time-limited-expired")
        protected final List<String> timeLimitedExpiredLore;

        @ConfigField(path = "skip-obtained-rewards")
        protected boolean skipObtainedRewards;


        public CratePreviewMenuConfiguration() {
            settings.setType("REWARDS_PREVIEW");
            settings.setTitle("%crate% Rewards");
            settings.setRows(6);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);

            items.clear();

            ContainerItemsConfiguration.ItemConfiguration downFiller = new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(45, 53),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "&e",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            );

            downFiller.setHideTooltip(true);
            items.put("down-filler", downFiller);

            items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(49, 49),
                    new ComplexMaterial(XMaterial.BARRIER),
                    1,
                    0,
                    "",
                    false,
                    "&aClose Menu",
                    Lists.newArrayList("&7Click here to close this menu.", "", Ui.smallCaps("&6Left-Click: &eClose menu.")),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));


            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.AIR),
                    0,
                    "",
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
                    "",
                    false,
                    "&6Previous page - Page %page%",
                    Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                    Lists.newArrayList()
            ));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(26),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&6Next page - Page %page%",
                    Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                    Lists.newArrayList()
            ));


            this.rewardRandomModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&eYour chance: &6%chance%%",
                            "",
                            "&7(This lore is configured at the menus folder)"

                    )

            );


            this.rewardSelectiveModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&eRequired Keys: &6%required_keys%",
                            "&eAmount Limit: &6%amount_limit%",
                            "",
                            "&7(This lore is configured at the menus folder)"

                    )

            );


            this.rewardTimeLimitedItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&eTime Left: &6%time%",
                            "",
                            "&7(This lore is configured at the menus folder)"

                    )

            );

            this.daysFormat = "%value%D";
            this.hoursFormat = "%value%H";
            this.minutesFormat = "%value%M";
            this.secondsFormat = "%value%S";

            this.lockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7%reward_name% &c(Disabled)",
                    Lists.newArrayList(
                            "&8(This reward is currently disabled.)",
                            "",
                            "&7(This lore is configured at the menus folder)"
                    ),
                    Lists.newArrayList()
            );

            this.winLimitLore = Lists.newArrayList("&fWin Limit: &e%win_amount%&7/&e%win_limit%");
            this.globalWinLimitLore = Lists.newArrayList("&fGlobal Win Limit: &e%global_win_amount%&7/&e%global_limit%");
            this.winLimitCooldownLore = Lists.newArrayList("&cWin limit cooldown: &e%cooldown%");
            this.globalWinLimitCooldownLore = Lists.newArrayList("&cGlobal win limit cooldown: &e%global_cooldown%");
            this.timeLimitedExpiredLore = Lists.newArrayList("&cThis reward has expired.");
            this.restrictedPermissionLore = Lists.newArrayList("&cRestricted from obtaining this reward.");
            this.requiredPermissionLore = Lists.newArrayList("&cNo permission for this reward.");
            this.disabledLore = Lists.newArrayList("&cThis reward is currently disabled.");

            this.availableKeysItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
                    SlotCompound.from(7, 6),
                    new ComplexMaterial(XMaterial.NETHER_STAR),
                    1,
                    0,
                    "",
                    false,
                    true,
                    "&aAvailable Keys &ex%available_keys%",
                    Lists.newArrayList(
                            "&7All the available keys, that",
                            "&7you can use on this crate. ",
                            "",
                            "&fKeys:",
                            "%keys%"
                    )
            );

            this.keyDisplay = "&7%position%. %name% &ex%amount%";
        }

        @Override
        public CratePreviewMenuConfiguration clone() {
            return new CratePreviewMenuConfiguration();
        }
    }


}
