/*
 * Builds the rewards preview for a crate type, either as a paginated chest inventory or as a
 * Bedrock form. Both paths run computeGroupRarities, computeGroupRepresentatives and listRewards
 * to decide which entries appear. Rewards whose rarity is grouped collapse into one entry drawn
 * from the first such reward, and clicking that entry opens a new instance filtered to that
 * rarity. The sub-menu carries a callback that reopens its parent when it closes, and the parent
 * sets ignoreNextClose before opening it so the close caused by the switch is swallowed. Each
 * reward's lore is built from placeholders, win counters, cooldowns and lock reasons, with paths
 * and defaults held in the nested configuration class.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Works either from a placed Crate or from a bare CrateType, and the two constructor families
 * differ only in which of these is kept. A non-null filterRarityId turns the instance into a group
 * sub-menu.
 */
public class CratePreviewMenu extends GenericConfigurableLayout<CratePreviewMenu.CratePreviewMenuConfiguration> {

    /**
     * The pattern keeps at most two fraction digits and drops trailing zeros, so 0.5 prints as
     * "0.5" and 3.0 prints as "3".
     */
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Present only when built from a Crate; getAvailableRewards then reads the type's registered
     * rewards instead of its available rewards.
     */
    @Getter
    private final Optional<Crate> crate;
    @Getter
    private final CrateType crateType;
    /** When non-null, only rewards of this rarity are shown (group browsing mode). */
    @Getter
    private final String filterRarityId;
    /** Set on group-browsing sub-menus: called when the sub-menu closes to navigate back. */
    @Getter
    private Runnable onCloseAction;
    /** Set just before opening a group sub-menu so the resulting close of this menu
     *  does not fire onCloseAction. */
    @Getter
    private boolean ignoreNextClose;
    /** Sum of reward weights from the last listRewards() call (initially of all available rewards). */
    @Getter
    private double cachedMaxPercentage;

    /**
     * Passes a null rarity filter, which makes this the top-level preview with grouping enabled.
     */
    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, @NonNull Crate crate) {
        this(configuration, crate, null);
    }

    /**
     * crateType is taken from the crate itself, so both fields always describe the same type.
     */
    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId) {
        super(configuration);
        this.crate = Optional.of(crate);
        this.crateType = crate.getType();
        this.filterRarityId = filterRarityId;
        // Seeds the sum from the type's available rewards, without the rarity filter, so the
        // getter has a value before anything is listed; the first listRewards call replaces it.
        // The copy into an ArrayList means the stream runs over a snapshot of the returned
        // collection.
        this.cachedMaxPercentage = new ArrayList<>(crate.getType().getAvailableRewards()).stream()
                .mapToDouble(CustomReward::getWeight)
                .sum();
    }

    /**
     * Type-only preview with no crate and no rarity filter.
     */
    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, CrateType crateType) {
        this(configuration, crateType, null);
    }

    public CratePreviewMenu(CratePreviewMenuConfiguration configuration, CrateType crateType, String filterRarityId) {
        super(configuration);
        // With no crate, getAvailableRewards reads crateType.getAvailableRewards().
        this.crate = Optional.empty();
        this.crateType = crateType;
        this.filterRarityId = filterRarityId;
        this.cachedMaxPercentage = new ArrayList<>(crateType.getAvailableRewards()).stream()
                .mapToDouble(CustomReward::getWeight)
                .sum();
    }

    /**
     * Runs the parent's open handling first, then overrides the title and the container size for
     * this viewer.
     */
    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);

        // Two passes build the title: %crate% is first replaced by the viewer-specific display
        // name, and the result then goes through the general placeholder resolver for the same
        // viewer.
        context.setContainerTitle(
                Placeholders.setPlaceholders(
                        PlaceholderUtil.replacePlaceholdersAndColors(
                                getPlugin(),
                                getConfiguration().getSettings().getTitle(),
                                "%crate%",
                                crateType.getFormattedDisplayName(context.getViewer())
                        ),
                        context.getViewer()
                )
        );
        // Row count comes from getNeededRows for this view, so the chest size follows the layout
        // rather than a fixed value.
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Override
    // Bedrock form version of the preview: one button per reward or group, plus back / switch-to-chest.
    protected boolean openForm(Player viewer) {
        // Grouping is computed once per form, so the button list and the click handler below agree
        // on which index is a group.
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);
        List<CustomReward> rewards = listRewards(viewer, groupRarities, groupRepresentatives);

        // Four parallel lists share one index: button i shows rendered item i, and groups i holds
        // its rarity id, or null for a plain reward.
        List<String> buttons = new ArrayList<>();
        List<ItemStack> icons = new ArrayList<>();
        List<VirtualItem> rendered = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (CustomReward reward : rewards) {
            VirtualItem item = new VirtualItem();
            String rarityId = groupOf(reward, groupRarities, groupRepresentatives);
            String summary;
            if (rarityId != null) {
                renderGroupItem(viewer, item, reward, rarityId);
                // A group button's summary shows how many of that rarity's rewards are still
                // counted, which excludes obtained ones when skipObtainedRewards is on.
                summary = BedrockForms.line("bedrock.preview.group", "%amount%", countRewardsInGroup(rarityId, viewer));
            } else {
                renderReward(viewer, reward, item);
                summary = summaryOf(viewer, reward);
            }
            groups.add(rarityId);
            rendered.add(item);
            // The button text is the resolved display name, followed by the summary on a second
            // line only when the summary is non-empty.
            buttons.add(Placeholders.setPlaceholders(item.getDisplayName(), viewer)
                + (summary.isEmpty() ? "" : "\n" + summary));
            icons.add(item.getItem());
        }
        // onCloseAction is only set by openGroupPreview, so a back button appears only on group
        // sub-menus.
        Runnable back = this.onCloseAction;
        // At most one extra button is appended. Back takes priority, and the switch-to-chest
        // button is offered only on a top-level form when Bedrock allows opting out.
        boolean switcher = back == null && Bedrock.isOptOutAllowed();
        if (back != null) buttons.add(BedrockForms.line("bedrock.back"));
        else if (switcher) buttons.add(BedrockForms.line("bedrock.switch-to-chest"));

        String title = Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(
            getPlugin(), getConfiguration().getSettings().getTitle(), "%crate%", crateType.getFormattedDisplayName(viewer)), viewer);
        // Indices below rendered.size() are rewards or groups, and the next index is the extra
        // button. For example, with three rewards and a back action, indices 0 to 2 are rewards
        // and index 3 runs back.
        return BedrockForms.choose(viewer, title, keysOf(viewer, crateType), buttons, icons, index -> {
            if (index < rendered.size()) {
                String clickedRarityId = groups.get(index);
                if (clickedRarityId != null) {
                    // Group entry -> same drill-down as the chest GUI group item, using the
                    // rarity's preview menu when an addon configures one.
                    openGroupPreview(viewer, rewards.get(index), clickedRarityId);
                    // openGroupPreview has just set the flag to skip a chest close. Clearing it
                    // here keeps a later onClose of this menu from being skipped.
                    this.ignoreNextClose = false;
                    return;
                }
                // Clicking a reward only shows its full detail (name + lore) on a details form with Back.
                VirtualItem clickedItem = rendered.get(index);
                // The details form's back callback reopens this menu, so the viewer returns to the
                // same reward list.
                BedrockForms.details(viewer,
                    Placeholders.setPlaceholders(clickedItem.getDisplayName(), viewer),
                    clickedItem.getLore().stream().map(line -> Placeholders.setPlaceholders(line, viewer))
                        .collect(Collectors.toList()),
                    () -> open(viewer));
            } else if (back != null) {
                back.run();
            } else if (switcher) {
                // Reached only when there is no back action and opting out is allowed, matching
                // how the button was added.
                switchToChest(viewer);
            }
        }, back);
    }

    /** Keys section: name + available amount for each key of the crate. */
    static String keysOf(Player viewer, CrateType crateType) {
        List<String> lines = new ArrayList<>();
        lines.add(BedrockForms.line("bedrock.keys.header", "%available_keys%", KeyFacade.countTotalAvailableKeys(crateType, viewer)));
        for (Key key : KeyFacade.getCrateKeys(crateType)) {
            lines.add(BedrockForms.line("bedrock.keys.entry",
                "%name%", key.getFormattedDisplayName(viewer),
                "%amount%", KeyFacade.countTotalAvailableKeys(key, viewer)));
        }
        return String.join("\n", lines);
    }

    /** Chance / required-keys line for the button text. */
    private String summaryOf(Player viewer, CustomReward reward) {
        // A disabled reward gets only the disabled line and no chance or key text.
        if (!reward.isEnabled()) return BedrockForms.line("bedrock.preview.disabled");
        // RANDOM mode describes the win chance, and any other mode describes the keys required.
        String key = crateType.getRewardsMode() == RewardsMode.RANDOM ? "bedrock.preview.chance" : "bedrock.preview.required-keys";
        // The translated lines are joined, resolved against the reward, the viewer, the current
        // reward list and the crate id, and then converted to form text.
        return BedrockForms.text(Placeholder.context(reward).with("viewer", viewer).with("rewards", getAvailableRewards())
            .with("crate", crateType.getIdentifier()).parse(String.join("\n", t(key))));
    }

    /** Returns the grouped rarity id if the reward is its group's representative, otherwise null. */
    private String groupOf(CustomReward reward, Map<String, String> groupRarities, Set<String> groupRepresentatives) {
        if (!groupRepresentatives.contains(reward.getIdentifier())) return null;
        String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
        return rarityId != null && groupRarities.containsKey(rarityId) ? rarityId : null;
    }

    @Override
    public void onClose(CloseViewContext context) {
        // The skip is consumed by exactly one close event, and the next close behaves normally
        // again.
        if (this.ignoreNextClose) {
            this.ignoreNextClose = false;
            return;
        }

        // When this preview is a group-browsing sub-menu, navigate back to the parent preview on close.
        // Run on the viewer's scheduler.
        if (onCloseAction != null && Utilities.isPlayerOnline(context.getViewer())) {
            // Copied to a local so the task runs the action that was set when the menu closed.
            Runnable action = onCloseAction;
            Crates.getScheduler().runSync(context.getViewer(), () -> {
                if (Utilities.isPlayerOnline(context.getViewer())) action.run();
            });
        }
    }

    /**
     * computeMetadataIfAbsent stores the list component in the view's metadata under
     * "preview-rewards.list". Grouping is therefore built once per view and reused while that
     * metadata holds it, including on the periodic refresh.
     */
    @Override
    public void onPrepare(ContainerView view) {
        SimplePaginatedList<CustomReward> rewards = view.computeMetadataIfAbsent("preview-rewards.list", this::createPaginationComponent);

        addComponent(view, rewards);
        addComponent(view, this.createAvailableKeysComponent());
    }

    private SimpleComponent createAvailableKeysComponent() {
        // Placed at the configured available-keys slot. The item is rebuilt on each render, so key
        // counts follow the player's current keys.
        return new SimpleComponent(getConfiguration().getAvailableKeysItem().getSlot(), null) {
            @Override
            public void onRender(RenderViewContext context) {
                Player player = context.getViewer();
                // Works on a clone so replacing placeholders never writes viewer-specific text
                // into the shared configuration.
                ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysConfig = CratePreviewMenu.this.getConfiguration().getAvailableKeysItem().clone();

                List<String> keys = new ArrayList<>();
                // Positions are 1-based: with two keys the lines read "1. …" and "2. …" through
                // the key-display template.
                int position = 1;
                for (Key key : KeyFacade.getCrateKeys(CratePreviewMenu.this.crateType)) {
                    keys.add(CratePreviewMenu.this.r(CratePreviewMenu.this.getConfiguration().getKeyDisplay(), "%position%", position, "%name%", key.getFormattedDisplayName(player), "%amount%", KeyFacade.countTotalAvailableKeys(key, player)));
                    position++;
                }

                int totalAvailableKeys = KeyFacade.countTotalAvailableKeys(CratePreviewMenu.this.crateType, player);
                availableKeysConfig.setDisplayName(CratePreviewMenu.this.r(availableKeysConfig.getDisplayName(),
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", CratePreviewMenu.this.crateType.getFormattedDisplayName(player)));
                // %keys% expands to the list of key lines, inserting one lore line per key.
                availableKeysConfig.setLore(CratePreviewMenu.this.r(availableKeysConfig.getLore(),
                        "%keys%", keys,
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", CratePreviewMenu.this.crateType.getFormattedDisplayName(player)));

                // Non-interactive informational item
                CratePreviewMenu.this.setItem(context, availableKeysConfig, click -> {});
            }
        };
    }

    private List<CustomReward> getAvailableRewards() {
        // A placed crate reads the type's registered rewards, while a type-only preview reads its
        // available rewards.
        List<CustomReward> rewards = crate.isPresent() ? crate.get().getType().getRegisteredRewards() : Objects.requireNonNull(crateType).getAvailableRewards();
        // In sub-menu mode only rewards whose rarity id equals the filter are kept. A reward with
        // no rarity never matches, because equals is called on the non-null filter.
        if (filterRarityId != null) {
            return rewards.stream()
                .filter(r -> filterRarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
                .collect(Collectors.toList());
        }
        // Without a filter the source list is returned as is, not copied.
        return rewards;
    }

    /**
     * Returns a map of distinct grouped rarity identifiers found among the available rewards.
     * Returns an empty map when in sub-menu mode (filterRarityId != null) to avoid nested grouping.
     */
    private Map<String, String> computeGroupRarities() {
        Map<String, String> groupRarities = new HashMap<>();
        if (filterRarityId != null) {
            return groupRarities;
        }
        for (CustomReward r : getAvailableRewards()) {
            String groupId = InformationRegistry.getValue(r, Addons.RARITY_GROUP_REWARDS, String.class);
            if (groupId != null) {
                // putIfAbsent keeps duplicates from the same group to a single entry.
                groupRarities.putIfAbsent(groupId, groupId);
            }
        }
        return groupRarities;
    }

    /**
     * For each grouped rarity, returns the identifier of the reward that acts as the group representative:
     * the first available reward with that rarity.
     */
    private Set<String> computeGroupRepresentatives(Map<String, String> groupRarities) {
        Set<String> representatives = new HashSet<>();
        // With no grouped rarities this returns at once, so listRewards skips its reordering step.
        if (groupRarities.isEmpty()) {
            return representatives;
        }
        Set<String> seenRarityIds = new HashSet<>();
        for (CustomReward r : getAvailableRewards()) {
            String rarityId = InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class);
            // seenRarityIds.add returns false after the first hit, so only the earliest reward of
            // each grouped rarity in list order is chosen. For example, rewards A (rare), B (rare)
            // and C (epic), with both rarities grouped, yield {A, C}.
            if (rarityId != null && groupRarities.containsKey(rarityId) && seenRarityIds.add(rarityId)) {
                representatives.add(r.getIdentifier());
            }
        }
        return representatives;
    }

    /**
     * Counts every reward of the rarity in the available list, minus those the viewer has obtained
     * when skipping is enabled.
     */
    private long countRewardsInGroup(String rarityId, Player viewer) {
        return getAvailableRewards().stream()
            .filter(r -> rarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
            .filter(r -> !isObtained(r, viewer))
            .count();
    }

    private boolean isObtained(CustomReward reward, Player viewer) {
        // False whenever skipping is off or there is no viewer, so obtained status is only checked
        // when it matters.
        return getConfiguration().isSkipObtainedRewards() && viewer != null && reward.isObtainedBy(viewer, crateType.getIdentifier());
    }

    /**
     * The grouping data is computed once here and captured by both lambdas. The list supplier
     * still re-runs listRewards on each use, so obtained filtering stays current.
     */
    private SimplePaginatedList<CustomReward> createPaginationComponent() {
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);

        // The raw cast adapts the generic result of createSimplePagination to the typed list this
        // menu stores in metadata.
        return (SimplePaginatedList) createSimplePagination(getConfiguration(), CustomReward.class, view -> listRewards(view.getViewer(), groupRarities, groupRepresentatives))
                .setOnItemRender((context, index, item, reward) -> {
                    // Group representatives render as a group entry with a click handler, and all
                    // other rewards render as ordinary rewards.
                    String rarityId = groupOf(reward, groupRarities, groupRepresentatives);
                    if (rarityId != null) {
                        renderGroupItem(context.getViewer(), item, reward, rarityId);
                        return;
                    }
                    renderReward(context.getViewer(), reward, item);
                });
    }

    private List<CustomReward> listRewards(Player viewer, Map<String, String> groupRarities, Set<String> groupRepresentatives) {
        List<CustomReward> rewardsList = this.getAvailableRewards();
        // Representatives stay in the list even when obtained, so a group entry does not disappear
        // just because its first reward was won.
        if (getConfiguration().isSkipObtainedRewards()) {
            rewardsList = rewardsList.stream()
                    .filter(r -> groupRepresentatives.contains(r.getIdentifier()) || !isObtained(r, viewer))
                    .collect(Collectors.toList());
        }
        // Side effect: the cached sum now covers the listed rewards after obtained filtering but
        // before group members are hidden. For example, weights 10, 30 and 60 with the 30 reward
        // obtained and skipping on give 70.
        this.cachedMaxPercentage = new ArrayList<>(rewardsList).stream()
                .mapToDouble(CustomReward::getWeight)
                .sum();

        // Group representatives go first, followed by ungrouped rewards; the other members of a
        // grouped rarity are hidden here and shown in the group's sub-menu.
        if (!groupRepresentatives.isEmpty()) {
            List<CustomReward> groups = new ArrayList<>();
            List<CustomReward> ungrouped = new ArrayList<>();
            for (CustomReward r : rewardsList) {
                if (groupRepresentatives.contains(r.getIdentifier())) {
                    groups.add(r);
                } else {
                    String rarityId = InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class);
                    // Rewards without a rarity, or whose rarity is not grouped, are kept as
                    // ordinary entries.
                    if (rarityId == null || !groupRarities.containsKey(rarityId)) {
                        ungrouped.add(r);
                    }
                    // non-representative group members are silently filtered out of preview
                }
            }
            List<CustomReward> ordered = new ArrayList<>(groups);
            ordered.addAll(ungrouped);
            rewardsList = ordered;
        }
        return rewardsList;
    }

    private void renderReward(Player viewer, CustomReward reward, VirtualItem item) {
        CratePreviewMenuConfiguration containerConfiguration = getConfiguration();

        // One timestamp is read and used for every time comparison below, so all countdowns in
        // this item agree.
        long now = System.currentTimeMillis();
        // An expiry above zero marks a time-limited reward, which is active while the expiry lies
        // in the future and expired once it is past. For example, an expiry of now + 90000 is
        // active with 90000 ms left.
        boolean isTimeLimited = reward.getTimeLimitedExpiry() > 0 && reward.getTimeLimitedExpiry() > now;
        boolean timeLimitedExpired = reward.getTimeLimitedExpiry() > 0 && !isTimeLimited;
        // An active time limit takes precedence over the rewards mode when choosing the item
        // template.
        RewardItemConfiguration reviewConfiguration = isTimeLimited ? containerConfiguration.getRewardTimeLimitedItem() : (crateType.getRewardsMode() == RewardsMode.RANDOM ? containerConfiguration.getRewardRandomModeItem() : containerConfiguration.getRewardSelectiveModeItem());

        // Falls back to CustomReward.INVALID_REWARD when no display item is produced.
        RItemStack rItem = RItemStack.of((ItemStack) Operations.o(reward.getDisplayItem())
                .map(Item::build)
                .orElse(CustomReward.INVALID_REWARD));

        List<CustomReward> allRewards = getAvailableRewards();

        Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                .with("viewer", viewer)
                .with("rewards", allRewards)
                .with("crate", crateType.getIdentifier());

        if (isTimeLimited) {
            // The %time% placeholder is added only while the limit is active, formatted as its
            // largest unit with the configured patterns.
            placeholderContext.with("time", TimeUtil.formatLargestUnit(reward.getTimeLimitedExpiry() - now, containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(), containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()));
        }

        // The lore is parsed at this point, so the win and cooldown values added to the context
        // further down are not yet present when it is resolved.
        List<String> lore = placeholderContext.parse(reviewConfiguration.getLore());

        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(viewer);

        // Uses the player's cached data and the opening count for this crate type to work out
        // guaranteed-reward progress.
        int totalOpenings = playerData.getOpenedCratesAmount(crateType.getIdentifier());
        int amountsLeft = 0, remainingOpenings = GuaranteedRewardCalculator.getRemainingOpenings(crateType, reward, totalOpenings);
        // Integer.MAX_VALUE and non-positive values mean no guarantee to show. For example, a
        // result of 5 adds a line saying 5 openings remain.
        if (remainingOpenings > 0 && remainingOpenings != Integer.MAX_VALUE) {
            amountsLeft = remainingOpenings;
        }

        if (amountsLeft > 0) {
            // Only the first translated line of that message is appended.
            lore.add(t("crate.guaranteed-win-openings", "%openings%", amountsLeft)[0]);
        }

        int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
        int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(
            crateType.getIdentifier(), reward.getIdentifier());

        // Cooldowns are configured in seconds and compared in milliseconds. With a 60 s cooldown
        // and a last win 20000 ms ago, 60000 - 20000 = 40000 ms remain, and Math.max clamps the
        // value to 0 once the cooldown has passed.
        long winCooldownRemaining = reward.getWinLimitCooldown() > 0
                ? Math.max(0, reward.getWinLimitCooldown() * 1000 - (now - playerData.getRewardCooldown(reward.getIdentifier())))
                : 0;
        boolean winCooldownActive = winCooldownRemaining > 0;

        long lastGlobalWin = Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(
            crateType.getIdentifier(), reward.getIdentifier());
        // Same calculation using the global last-win timestamp from the shared stats tracker.
        long globalCooldownRemaining = reward.getGlobalWinLimitCooldown() > 0
                ? Math.max(0, reward.getGlobalWinLimitCooldown() * 1000 - (now - lastGlobalWin))
                : 0;
        boolean globalWinCooldownActive = globalCooldownRemaining > 0;

        // When the personal win-limit cooldown has elapsed but the counter hasn't been reset yet,
        // show 0 wins since the player is eligible to win again.
        final int effectiveWinAmount = reward.getWinLimitCooldown() > 0 && !winCooldownActive
                && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()
                ? 0 : winAmount;

        // Same logic for the global win-limit cooldown.
        final int effectiveGlobalWinAmount = reward.getGlobalWinLimitCooldown() > 0 && !globalWinCooldownActive
                && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()
                ? 0 : globalWinAmount;

        placeholderContext.with("win_amount", effectiveWinAmount)
                .with("win_limit", reward.getWinLimits() < 0 ? "\u221E" : String.valueOf(reward.getWinLimits()))
                .with("global_win_amount", effectiveGlobalWinAmount)
                .with("global_limit", reward.getGlobalWinLimit() < 0 ? "\u221E" : String.valueOf(reward.getGlobalWinLimit()))
                .with("cooldown", TimeUtil.formatLargestUnit(winCooldownRemaining, containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(), containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()))
                .with("global_cooldown", TimeUtil.formatLargestUnit(globalCooldownRemaining, containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(), containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()));

        boolean isBlacklistRestricted = reward.isBlacklistRestricted(viewer);
        boolean isRequiredPermMissing = reward.isRequiredPermissionMissing(viewer);
        boolean isDisabled = !reward.isEnabled();

        // Build locked/restriction description lines in display order
        List<String> lockReasons = new ArrayList<>();
        if (isDisabled) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getDisabledLore()));
        }
        // Personal win limit
        if (reward.getWinLimits() > 0 && !isDisabled && !timeLimitedExpired) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitLore()));
        }
        // Personal win-limit cooldown
        if (winCooldownActive) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitCooldownLore()));
        }
        // Global win limit
        if (reward.getGlobalWinLimit() > 0 && !isDisabled && !timeLimitedExpired) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitLore()));
        }
        // Global cooldown
        if (globalWinCooldownActive) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitCooldownLore()));
        }
        // Expiry, blacklist and permissions
        if (timeLimitedExpired) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getTimeLimitedExpiredLore()));
        }
        if (isBlacklistRestricted) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRestrictedPermissionLore()));
        }
        if (isRequiredPermMissing) {
            lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRequiredPermissionLore()));
        }

        // A disabled reward swaps the real item for the configured locked item, while every other
        // reward keeps its display item and appends the reasons to its lore.
        if (isDisabled) {
            // Disabled: show the locked item followed by the lock reasons
            ContainerItemsConfiguration.NonSlotItemConfiguration lockedConfig = containerConfiguration.getLockedRewardItem();
            List<String> lockedLore = new ArrayList<>(placeholderContext.parse(lockedConfig.getLore()));
            // A blank separator line is added only when both the base lore and the reasons are
            // non-empty.
            if (!lockReasons.isEmpty() && !lockedLore.isEmpty()) {
                lockedLore.add("");
            }
            lockedLore.addAll(lockReasons);
            item.withItem(lockedConfig.getMaterial())
                    .withDisplayName(placeholderContext.parse(lockedConfig.getDisplayName()))
                    .withLore(lockedLore);
        } else {
            if (!lockReasons.isEmpty() && !lore.isEmpty()) {
                lore.add("");
            }
            lore.addAll(lockReasons);
            item.withItem(rItem)
                    .withDisplayName(placeholderContext.parse(reviewConfiguration.getName()))
                    .withLore(lore);
        }
    }

    /**
     * The group's icon, name and lore come from the representative's rarity data. With no display
     * item the icon is a chest, and without custom text it falls back to built-in English text
     * that includes the group count.
     */
    private void renderGroupItem(Player viewer, VirtualItem item, CustomReward groupRepresentative, String rarityId) {
        Item groupDisplayItem = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_ITEM, Item.class);
        String rarityDisplayName = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_NAME, String.class);
        // The count shown follows skipObtainedRewards, so obtained rewards are left out of it when
        // skipping is on.
        long groupSize = countRewardsInGroup(rarityId, viewer);

        ItemStack displayStack = groupDisplayItem != null
                ? groupDisplayItem.build()
                : new ItemStack(Material.CHEST);

        // Custom name and lore are used only when the display item is a BaseItem, and lore only
        // when its list is non-empty.
        boolean hasCustomName = groupDisplayItem instanceof BaseItem
                && ((BaseItem) groupDisplayItem).getCustomName() != null;
        boolean hasCustomLore = groupDisplayItem instanceof BaseItem
                && ((BaseItem) groupDisplayItem).getCustomLore() != null
                && !((BaseItem) groupDisplayItem).getCustomLore().isEmpty();

        item.withItem(displayStack)
                .withDisplayName(hasCustomName
                        ? ((BaseItem) groupDisplayItem).getCustomName()
                        : "&a" + (rarityDisplayName != null ? rarityDisplayName : "Rewards Group"))
                .withLore(hasCustomLore
                        ? ((BaseItem) groupDisplayItem).getCustomLore()
                        : Lists.newArrayList(
                                "&7Click to view rewards in this category.",
                                "",
                                "&7Rewards: &e" + groupSize))
                .whenClick(e -> openGroupPreview(e.getViewer(), groupRepresentative, rarityId));
    }

    /**
     * Only when the representative names a menu does the sub-menu get a different configuration.
     * Everything else comes from this instance.
     */
    private void openGroupPreview(Player player, CustomReward representative, String rarityId) {
        // Use the grouped rarity's preview menu when an addon configures one; otherwise fall back
        // to the parent preview's configuration.
        CratePreviewMenuConfiguration config = getConfiguration();
        String customMenuName = InformationRegistry.getValue(representative, Addons.RARITY_PREVIEW_MENU, String.class);
        if (customMenuName != null && !customMenuName.isEmpty()) {
            try {
                ContainerConfiguration resolved =
                        MenuFactory.getInstance().getConfigurationOrNull(customMenuName);
                // A resolved configuration is used only if it is a preview configuration. Any
                // other type, a null result or an exception leaves the parent's configuration in
                // place.
                if (resolved instanceof CratePreviewMenuConfiguration) {
                    config = (CratePreviewMenuConfiguration) resolved;
                }
            } catch (Exception ignored) {
            }
        }

        // The sub-menu keeps the same source, crate or type, so it lists from the same reward
        // collection as its parent.
        CratePreviewMenu groupMenu = crate.isPresent()
                ? new CratePreviewMenu(config, crate.get(), rarityId)
                : new CratePreviewMenu(config, crateType, rarityId);
        // Closing the sub-menu reopens this parent for the same player through the onClose
        // scheduling.
        groupMenu.onCloseAction = () -> open(player);
        // Opening the sub-menu closes this menu; skip that close so it doesn't run this menu's onCloseAction.
        this.ignoreNextClose = true;
        groupMenu.open(player);
    }

    /**
     * Each field is bound to the configuration path in its annotation, and the constructor
     * supplies the default values.
     */
    @Getter
    public static class CratePreviewMenuConfiguration extends PaginatedContainerConfiguration {

        /**
         * Both mode templates name "review" as a legacy path, so an old single review section
         * fills both modes.
         */
        @ConfigField(path = "reward.random-mode", legacyPaths = "review")
        protected final RewardItemConfiguration rewardRandomModeItem;
        @ConfigField(path = "reward.selective-mode", legacyPaths = "review")
        protected final RewardItemConfiguration rewardSelectiveModeItem;
        @ConfigField(path = "reward.extra.time-limited-reward")
        protected final RewardItemConfiguration rewardTimeLimitedItem;

        @ConfigField(path = "available-keys")
        protected final ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysItem;
        /**
         * The key-display template sits under the available-keys section and is applied once per
         * key to build %keys%.
         */
        @ConfigField(path = "available-keys.key-display")
        protected final String keyDisplay;
        @ConfigField(path = "reward.locked.item")
        protected final ContainerItemsConfiguration.NonSlotItemConfiguration lockedRewardItem;

        // Configurable lore lines for each locked/restriction reason. Placeholders: %win_amount%, %win_limit%,
        // %global_win_amount%, %global_limit%, %cooldown%, %global_cooldown%.
        @ConfigField(path = "reward.locked.win-limit")
        protected final List<String> winLimitLore;
        @ConfigField(path = "reward.locked.global-win-limit")
        protected final List<String> globalWinLimitLore;
        @ConfigField(path = "reward.locked.restricted-permission")
        protected final List<String> restrictedPermissionLore;
        @ConfigField(path = "reward.locked.required-permission")
        protected final List<String> requiredPermissionLore;
        // Time format patterns for cooldown and time-left display.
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

        /**
         * Non-final and not set in the constructor, so it stays false unless the configuration
         * turns it on.
         */
        @ConfigField(path = "skip-obtained-rewards")
        protected boolean skipObtainedRewards;

        public CratePreviewMenuConfiguration() {
            // The defaults give a 6-row chest that refreshes with a rate of 20.
            this.settings.setType("REWARDS_PREVIEW");
            this.settings.setTitle("%crate% Rewards");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(20);

            // Inherited items are cleared so only the filler and close button below are present by
            // default.
            this.items.clear();
            // In a 6-row chest, slots 45 to 53 are the bottom row, and the filler covers it with a
            // hidden-tooltip pane.
            ContainerItemsConfiguration.ItemConfiguration downFiller = new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(45, 53), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&e", Lists.newArrayList(), Lists.newArrayList());
            downFiller.setHideTooltip(true);
            this.items.put("down-filler", downFiller);
            // Slot 49 is the middle of the bottom row, so the close button sits over the filler at
            // that position.
            this.items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(49, 49), new ComplexMaterial(Material.BARRIER), 1, 0, "", false, "&aClose Menu", Lists.newArrayList("&7Click here to close this menu.", "", Ui.smallCaps("&6Left-Click: &eClose menu.")), Lists.newArrayList("[CLOSE_INVENTORY]")));

            this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            this.pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            this.pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));
            // Slot 18 is the first slot of the third row and slot 26 the last, so the arrows sit
            // at the left and right edges.
            this.pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(18), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&6Previous page - Page %page%", Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
            this.pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(26), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&6Next page - Page %page%", Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));

            this.rewardRandomModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList("%reward_lore%", "", "&eYour chance: &6%chance%%", "", "&7(This lore is configured at the menus folder)")
            );
            this.rewardSelectiveModeItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList("%reward_lore%", "", "&eRequired Keys: &6%required_keys%", "&eAmount Limit: &6%amount_limit%", "", "&7(This lore is configured at the menus folder)")
            );
            this.rewardTimeLimitedItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList("%reward_lore%", "", "&eTime Left: &6%time%", "", "&7(This lore is configured at the menus folder)")
            );
            // Each unit pattern is handed to TimeUtil.formatLargestUnit for cooldowns and time
            // left.
            this.daysFormat = "%value%D";
            this.hoursFormat = "%value%H";
            this.minutesFormat = "%value%M";
            this.secondsFormat = "%value%S";
            this.lockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7%reward_name% &c(Disabled)",
                    Lists.newArrayList("&8(This reward is currently disabled.)", "", "&7(This lore is configured at the menus folder)"),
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
                    new ComplexMaterial(Material.NETHER_STAR),
                    1,
                    0,
                    "",
                    false,
                    true,
                    "&aAvailable Keys &ex%available_keys%",
                    Lists.newArrayList("&7All the available keys, that", "&7you can use on this crate. ", "", "&fKeys:", "%keys%")
            );
            this.keyDisplay = "&7%position%. %name% &ex%amount%";
        }

        /**
         * Builds a fresh instance with the constructor defaults.
         */
        @Override
        public CratePreviewMenuConfiguration clone() {
            return new CratePreviewMenuConfiguration();
        }
    }

    /**
     * Name and lore template for a reward item. Both are resolved through the reward placeholder
     * context in renderReward.
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RewardItemConfiguration {

        @ConfigField
        protected String name;
        @ConfigField
        protected List<String> lore;

    }
}
