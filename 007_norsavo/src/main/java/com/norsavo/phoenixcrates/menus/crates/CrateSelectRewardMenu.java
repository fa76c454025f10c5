/*
 * Builds the selective-mode reward menu, where a player picks one reward from a crate instead of
 * getting a random one. onPrepare caches the viewer's key count and permission state as view
 * metadata, then adds a paginated reward list and an available-keys item. Rewards are split into
 * unlocked and locked entries, or folded into one item per rarity group; clicking a group opens a
 * filtered copy of this menu. The copy's onCloseAction reopens the parent, and ignoreNextClose
 * stops onClose from running that action when the menu closes on purpose for a sub-menu,
 * confirmation or key failure. Confirmed picks go through a cancellable event before the crate
 * opens.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CrateSelectiveConfirmEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.menus.GenericConfigurableLayout;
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
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.placeholders.Placeholder;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The menu that allows players to select a reward to obtain (selective mode).
 *
 * <p><b>Rarity grouping:</b> Rewards whose rarity is registered as a group are
 * collapsed into a single clickable item in the selective menu. Clicking that item
 * opens a sub-menu showing only the rewards of that rarity. Rewards outside any group
 * are displayed individually.
 *
 * <p>See also {@link Addons#RARITY_GROUP_REWARDS} and {@link Addons#RARITY_DISPLAY_ITEM}.
 */
public class CrateSelectRewardMenu extends GenericConfigurableLayout<CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration> {
    /**
     * Crate whose type supplies the rewards, keys, permission and location used throughout the
     * menu.
     */
    @Getter private final Crate crate;
    /**
     * If non-null, only rewards whose rarity identifier matches this value are shown.
     * Used for the rarity-group sub-menu. Null means all rewards are shown normally.
     */
    @Getter private final String filterRarityId;
    /**
     * If true, the menu is opened virtually; no knockback or sound is applied
     * when the player lacks the required keys.
     */
    @Getter private final boolean virtual;
    /**
     * Set only on a rarity-group sub-menu, by the parent's group click, to reopen the parent; when
     * null, closing does nothing extra.
     */
    @Getter private Runnable onCloseAction;
    /**
     * One-shot flag: true when this menu closes because another view is opening or the player is
     * being pushed back, so that close skips onCloseAction. onClose resets it.
     */
    @Getter private boolean ignoreNextClose;

    /**
     * Top-level menu: no rarity filter and not virtual, so rarity groups are built and knockback
     * may apply.
     */
    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate) {
        this(configuration, crate, null, false);
    }

    /**
     * Menu limited to one rarity, used as a group sub-menu; not virtual.
     */
    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId) {
        this(configuration, crate, filterRarityId, false);
    }

    /**
     * Main constructor, which the other two call; a null filterRarityId gives the full, grouped
     * list.
     */
    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId, boolean virtual) {
        super(configuration);
        this.crate = crate;
        this.filterRarityId = filterRarityId;
        this.virtual = virtual;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The key count and permission flag are computed once per preparation and read back by
        // each reward item's render through getMetadata, so each item does not recount them.
        view.setMetadata("available-keys", KeyFacade.countTotalAvailableKeys(crate.getType(), view.getViewer()), true);
        view.setMetadata("has-permission", !crate.getType().isPermissionRequired() || view.getViewer().hasPermission(crate.getType().getPermission()), true);

        // The list component is built once per view and reused on later prepares; the group sets
        // captured inside it are therefore fixed for the life of the view.
        SimplePaginatedList<CustomReward> rewards = view.computeMetadataIfAbsent("selective-rewards.list", this::createPaginationComponent);
        addComponent(view, rewards);
        addComponent(view, createAvailableKeysComponent());
    }

    private SimpleComponent createAvailableKeysComponent() {
        // Item placed at the configured available-keys slot, rebuilt on every render so the counts
        // follow the player's current keys.
        return new SimpleComponent(getConfiguration().getAvailableKeysItem().getSlot(), null) {
            @Override
            public void onRender(RenderViewContext context) {
                Player player = context.getViewer();
                // Works on a clone so the placeholders in the configured template survive for the
                // next render.
                ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysConfig = getConfiguration().getAvailableKeysItem().clone();
                List<String> keys = new ArrayList<>();
                // Numbering starts at 1 and rises by one per key of the crate type, so two keys
                // give lines "1. ..." and "2. ...", each with that key's own count.
                int position = 1;
                for (Key key : KeyFacade.getCrateKeys(crate.getType()))
                    keys.add(r(getConfiguration().getKeyDisplay(),
                            "%position%", position++,
                            "%name%", key.getFormattedDisplayName(player),
                            "%amount%", KeyFacade.countTotalAvailableKeys(key, player)
                    ));

                // The total over all keys of the crate type fills %available_keys% in both name
                // and lore, and the list of key lines fills %keys%.
                int totalAvailableKeys = KeyFacade.countTotalAvailableKeys(crate.getType(), player);
                availableKeysConfig.setDisplayName(r(
                        availableKeysConfig.getDisplayName(),
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crate.getType().getFormattedDisplayName(player)
                ));

                availableKeysConfig.setLore(r(
                        availableKeysConfig.getLore(),
                        "%keys%", keys,
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crate.getType().getFormattedDisplayName(player)
                ));

                // Display only; the empty handler means a click does nothing.
                setItem(context, availableKeysConfig, click -> {});
            }
        };
    }

    /**
     * Returns the crate type's registered rewards as they are when no filter is set; otherwise
     * returns a new list of only the rewards whose rarity identifier equals filterRarityId.
     */
    private List<CustomReward> getRewardsList() {
        List<CustomReward> rewards = crate.getType().getRegisteredRewards();
        if (filterRarityId == null) {
            return rewards;
        }

        // A reward with no rarity identifier gives null here and is dropped, because equals is
        // called on the non-null filter.
        return rewards.stream()
                .filter(r -> filterRarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
                .collect(Collectors.toList());
    }

    /**
     * Collects each distinct group id from the rewards' RARITY_GROUP_REWARDS values, stored with
     * itself as both key and value. The key is later compared with reward rarity identifiers, so a
     * group only takes effect when its id equals a rarity id.
     */
    private Map<String, String> computeGroupRarities() {
        Map<String, String> groupRarities = new HashMap<>();
        // A filtered sub-menu always returns an empty map, so it never groups again and lists its
        // rewards one by one.
        if (filterRarityId != null) {
            return groupRarities;
        }

        for (CustomReward reward : getRewardsList()) {
            String groupId = InformationRegistry.getValue(reward, Addons.RARITY_GROUP_REWARDS, String.class);
            if (groupId == null) {
                continue;
            }
            // putIfAbsent leaves repeated group ids as one entry.
            groupRarities.putIfAbsent(groupId, groupId);
        }

        return groupRarities;
    }

    /**
     * Picks the first reward, in registration order, of each grouped rarity to stand for that
     * group. For rewards A (rare), B (none) and C (rare) with "rare" grouped, the result is {A}.
     */
    private Set<String> computeGroupRepresentatives(Map<String, String> groupRarities) {
        Set<String> representatives = new HashSet<>();
        if (groupRarities.isEmpty()) {
            return representatives;
        }

        Set<String> seenRarityIds = new HashSet<>();
        for (CustomReward reward : getRewardsList()) {
            String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
            if (rarityId == null || !groupRarities.containsKey(rarityId)) {
                continue;
            }
            // Set.add returns false for a rarity already seen, so later rewards of the same rarity
            // are skipped.
            if (!seenRarityIds.add(rarityId)) {
                continue;
            }
            representatives.add(reward.getIdentifier());
        }

        return representatives;
    }

    /**
     * Counts rewards with the given rarity in the current list; for the example with A and C both
     * rare this is 2, shown in the group's default lore.
     */
    private long countRewardsInGroup(String rarityId) {
        return getRewardsList().stream()
                .filter(r -> rarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class)))
                .count();
    }

    /**
     * Fills one pagination slot as a group button, using the representative reward's rarity
     * display item and name. The custom name and lore are used only when the display item is a
     * BaseItem that has them; an empty custom lore counts as absent.
     */
    private void renderGroupItem(RenderViewContext context, VirtualItem item, CustomReward groupRepresentative, String rarityId) {
        Item groupDisplayItem = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_ITEM, Item.class);
        String rarityDisplayName = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_NAME, String.class);
        long groupSize = countRewardsInGroup(rarityId);

        // Without a rarity display item the button falls back to a chest.
        ItemStack displayStack = groupDisplayItem != null
                ? groupDisplayItem.build()
                : XMaterial.CHEST.parseItem();
        boolean hasCustomName = groupDisplayItem instanceof BaseItem && ((BaseItem) groupDisplayItem).getCustomName() != null;
        boolean hasCustomLore = groupDisplayItem instanceof BaseItem
                && ((BaseItem) groupDisplayItem).getCustomLore() != null
                && !((BaseItem) groupDisplayItem).getCustomLore().isEmpty();

        // Default name is "&a" plus the rarity display name, or "Rewards Group"; the default lore
        // ends with the group size.
        item.withItem(displayStack)
                .withDisplayName(hasCustomName
                        ? ((BaseItem) groupDisplayItem).getCustomName()
                        : "&a" + (rarityDisplayName != null ? rarityDisplayName : "Rewards Group"))
                .withLore(hasCustomLore
                        ? ((BaseItem) groupDisplayItem).getCustomLore()
                        : Lists.newArrayList("&7Click to select from this category.", "", "&7Rewards: &e" + groupSize))
                .whenClick(click -> {
                    // The sub-menu keeps the same configuration and virtual flag and differs only
                    // by its rarity filter.
                    CrateSelectRewardMenu groupMenu = new CrateSelectRewardMenu(getConfiguration(), crate, rarityId, virtual);
                    // The sub-menu reopens this menu for the clicking player when it is closed
                    // normally.
                    groupMenu.onCloseAction = () -> open(click.getViewer());
                    // Set before opening the sub-menu so the close of this menu, caused by that
                    // open, does not run this menu's own onCloseAction.
                    ignoreNextClose = true;
                    groupMenu.open(click.getViewer());
                });
    }

    /**
     * Builds the paginated reward list. The group map and representatives are computed once here,
     * while the item supplier below calls getRewardsList on each call and so picks up changes to
     * the crate's rewards.
     */
    private SimplePaginatedList<CustomReward> createPaginationComponent() {
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);

        // Supplies the ordered item list: representatives first, then rewards outside any group,
        // each keeping registration order. For A (rare), B (none), C (rare) with "rare" grouped
        // the list is [A, B]; C is reachable only through A's sub-menu.
        return createSimplePagination(getConfiguration(), CustomReward.class, view -> {
            List<CustomReward> rewardsList = getRewardsList();
            // With no representatives nothing is grouped, so the list is returned unchanged.
            if (groupRepresentatives.isEmpty()) {
                return rewardsList;
            }

            List<CustomReward> groups = new ArrayList<>();
            List<CustomReward> ungrouped = new ArrayList<>();

            for (CustomReward reward : rewardsList) {
                if (groupRepresentatives.contains(reward.getIdentifier())) {
                    groups.add(reward);
                    continue;
                }

                String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
                // A non-representative reward of a grouped rarity is hidden here, since its group
                // button covers it.
                if (rarityId != null && groupRarities.containsKey(rarityId)) {
                    continue;
                }
                ungrouped.add(reward);
            }

            rewardsList = new ArrayList<>(groups);
            rewardsList.addAll(ungrouped);
            return rewardsList;
        })
        .setOnItemRender((context, index, item, reward) -> {
            // A representative is drawn as a group button only if its rarity is still a group key;
            // otherwise it falls through and renders like any other reward.
            if (groupRepresentatives.contains(reward.getIdentifier())) {
                String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
                if (rarityId != null && groupRarities.containsKey(rarityId)) {
                    renderGroupItem(context, item, reward, rarityId);
                    return;
                }
            }

            Player player = context.getViewer();
            // Defaults of true for permission and 0 for keys apply when the metadata set in
            // onPrepare is missing.
            boolean hasPermission = context.getContainerView().getMetadata("has-permission", true);
            int availableKeys = context.getContainerView().getMetadata("available-keys", 0);
            // Rewards the player can currently obtain, by identifier; membership here decides the
            // unlocked or locked branch below.
            List<String> availableRewards = crate.getAvailableRewards(player).stream()
                    .map(BaseReward::getIdentifier)
                    .collect(Collectors.toList());
            CrateSelectRewardMenuConfiguration containerConfiguration = getConfiguration();

            String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
            // A blank or whitespace-only rarity display counts as no rarity, and then every lore
            // line naming %rarity_name% is removed rather than shown empty.
            boolean hasRarity = rarityDisplay != null && !rarityDisplay.trim().isEmpty();
            String rarityName = hasRarity ? rarityDisplay : "";

            if (availableRewards.contains(reward.getIdentifier())) {
                // When the crate type needs no key, the required count is 0, so with a key count
                // of 0 or more the key check always passes.
                int requiredKeys = crate.getType().isKeyRequired() ? reward.getRequiredKeys() : 0;
                boolean notEnoughKeys = availableKeys < requiredKeys;
                RewardItemConfiguration rewardConfiguration = containerConfiguration.getUnlockedRewardItem();

                Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                        .with("viewer", player)
                        .with("required_keys", requiredKeys)
                        .with("rarity_name", rarityName);
                // Copied so that removing rarity lines does not change the configured list.
                List<String> loreTemplate = new ArrayList<>(rewardConfiguration.getLore());
                if (!hasRarity) {
                    loreTemplate.removeIf(line -> line.contains("%rarity_name%"));
                }
                List<String> lore = placeholderContext.parse(loreTemplate);

                // For unlocked rewards, show per-player and global win limit info
                if (reward.getWinLimits() > 0 || reward.getGlobalWinLimit() > 0) {
                    // Counts are read from the player's cached data and the global tracker for
                    // this crate type and reward.
                    PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                    int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
                    int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crate.getType().getIdentifier(), reward.getIdentifier());

                    // Show 0 once the limit is reached on a reward that has a cooldown
                    if (reward.getWinLimitCooldown() > 0 && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) {
                        // Example: win limit 3, player won 3 times, cooldown 60; the unlocked lore
                        // shows 0/3, as the reward is available again.
                        winAmount = 0;
                    }
                    if (reward.getGlobalWinLimitCooldown() > 0 && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()) {
                        globalWinAmount = 0;
                    }

                    // Negative limits show as "∞" in the placeholders, but the lore lines below
                    // are only added for limits above 0.
                    placeholderContext
                            .with("win_amount", winAmount)
                            .with("win_limit", reward.getWinLimits() < 0 ? "∞" : String.valueOf(reward.getWinLimits()))
                            .with("global_win_amount", globalWinAmount)
                            .with("global_limit", reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(reward.getGlobalWinLimit()));

                    // Player and global limit lines are added only for limits that are set, in
                    // that order.
                    List<String> winLimitInfo = new ArrayList<>();
                    if (reward.getWinLimits() > 0) {
                        winLimitInfo.addAll(placeholderContext.parse(containerConfiguration.getWinLimitLore()));
                    }
                    if (reward.getGlobalWinLimit() > 0) {
                        winLimitInfo.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitLore()));
                    }

                    // A blank line separates the limit lines from the main lore only when the main
                    // lore has lines.
                    if (!winLimitInfo.isEmpty()) {
                        if (!lore.isEmpty()) lore.add("");
                        lore.addAll(winLimitInfo);
                    }
                }

                if (!hasPermission) {
                    // Only the first line of the no-permission translation is appended.
                    lore.add(t("crate.no-permission", "%permission%", crate.getType().getPermission())[0]);
                }

                // A reward without a display item shows CustomReward.INVALID_REWARD instead.
                item.withItem(RItemStack.of(Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD)))
                        .withDisplayName(placeholderContext.parse(rewardConfiguration.getDisplayName()))
                        .withLore(lore);
                // Clickable only with enough keys and permission; with enough keys but no
                // permission, neither branch sets a click handler.
                if (!notEnoughKeys && hasPermission) {
                    item.whenClick(event -> {
                        // The confirmation menu or the crate opening will close this view, and
                        // that close must not trigger onCloseAction.
                        ignoreNextClose = true;

                        // Fires CrateSelectiveConfirmEvent first so listeners can cancel; only an
                        // uncancelled event opens the crate with the chosen reward. A
                        // CrateOpeningException is reported to the player as its message.
                        Runnable onConfirm = () -> {
                            try {
                                CrateSelectiveConfirmEvent confirmEvent = new CrateSelectiveConfirmEvent(
                                        crate,
                                        context.getViewer(),
                                        reward
                                );
                                Bukkit.getPluginManager().callEvent(confirmEvent);
                                if (confirmEvent.isCancelled()) return;

                                crate.openCrate(OpeningContext.selective(context.getViewer(), reward));
                            } catch (CrateOpeningException e) {
                                Translations.send(context.getViewer(), e.getMessage());
                            }
                        };

                        // With confirmation menus disabled globally, the pick is applied at once
                        // on click.
                        if (Crates.getConfiguration().isDisableConfirmationMenus()) {
                            onConfirm.run();
                            return;
                        }

                        // The confirmation view runs onConfirm on accept and reopens this menu on
                        // decline, showing the reward's item and parsed name.
                        ConfirmationMenu.ConfirmationMenuConfiguration confirmConfig = (ConfirmationMenu.ConfirmationMenuConfiguration) MenuFactory.getInstance().getConfiguration("confirmation_menu");
                        new ConfirmationMenu(
                                confirmConfig,
                                onConfirm,
                                () -> open(context.getViewer()),
                                Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD),
                                placeholderContext.parse(rewardConfiguration.getDisplayName())
                        ).open(context.getViewer());
                    });
                } else if (notEnoughKeys) {
                    // Too few keys: the inventory is closed, the player is pushed back and told
                    // how many keys the reward needs.
                    item.whenClick(event -> {
                        // Marks the forced close below so it is not treated as the player closing
                        // a sub-menu.
                        ignoreNextClose = true;

                        Player viewer = context.getViewer();
                        viewer.closeInventory();

                        // Virtual menus, and a knockback of 0 or less, skip the push and sound;
                        // the message is still sent.
                        if (!virtual && Crates.getConfiguration().getCratesKnockback() > 0) {
                            // Targets the center of the crate's block by adding half a block on
                            // each axis.
                            Location crateLocation = crate.getLocation().getBlock().getLocation().add(.5, .5, .5);
                            // Direction is from the crate center to the player, normalized, with
                            // its height set to 0.1, then scaled by the configured knockback
                            // strength.
                            viewer.setVelocity(viewer.getLocation().subtract(crateLocation).toVector().normalize().setY(.1).multiply(Crates.getConfiguration().getCratesKnockback()));
                            viewer.playSound(crateLocation, "minecraft:block.note_block.bass", 1f, 1f);
                        }

                        // Uses the reward's own required keys, not the 0 used when keys are not
                        // required.
                        Translations.send(viewer, t("crate.redeem-no-keys", "%required_keys%", reward.getRequiredKeys()));
                    });
                }
            } else {
                // Locked rewards use the configured material, not the reward's display item, and
                // have no click action.
                ContainerItemsConfiguration.NonSlotItemConfiguration rewardConfiguration = containerConfiguration.getLockedRewardItem();

                Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                        .with("viewer", player)
                        .with("required_keys", reward.getRequiredKeys())
                        .with("rarity_name", rarityName);
                List<String> lockedLoreTemplate = new ArrayList<>(rewardConfiguration.getLore());
                if (!hasRarity) {
                    lockedLoreTemplate.removeIf(line -> line.contains("%rarity_name%"));
                }
                // Wrapped in a new list so lock reasons can be appended to it.
                List<String> lore = new ArrayList<>(placeholderContext.parse(lockedLoreTemplate));
                long now = System.currentTimeMillis();

                PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
                // Remaining cooldown in milliseconds: cooldown seconds times 1000 minus the time
                // since the player's recorded cooldown time, never below 0. Example: 60 s
                // cooldown, 20 s elapsed gives 40000 ms; 70 s elapsed gives 0.
                long winCooldownRemaining = reward.getWinLimitCooldown() > 0
                        ? Math.max(0, reward.getWinLimitCooldown() * 1000L - (now - playerData.getRewardCooldown(reward.getIdentifier())))
                        : 0;
                boolean winCooldownActive = winCooldownRemaining > 0;

                int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crate.getType().getIdentifier(), reward.getIdentifier());
                long lastGlobalWin = Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(crate.getType().getIdentifier(), reward.getIdentifier());
                // The global cooldown uses the same formula, measured from the last global win
                // timestamp.
                long globalCooldownRemaining = reward.getGlobalWinLimitCooldown() > 0
                        ? Math.max(0, reward.getGlobalWinLimitCooldown() * 1000L - (now - lastGlobalWin))
                        : 0;
                boolean globalWinCooldownActive = globalCooldownRemaining > 0;

                // An expiry of 0 or less means the reward never expires.
                boolean timeLimitedExpired = reward.getTimeLimitedExpiry() > 0 && now > reward.getTimeLimitedExpiry();

                // Display 0 when the win limit cooldown has already expired
                int effectiveWinAmount = (reward.getWinLimitCooldown() > 0 && !winCooldownActive
                        && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) ? 0 : winAmount;
                // Example: limit 3, 3 wins, 60 s cooldown. With 40 s left the lore shows 3/3 plus
                // the cooldown line; once it has passed, it shows 0/3. The global count follows
                // the same rule.
                int effectiveGlobalWinAmount = (reward.getGlobalWinLimitCooldown() > 0 && !globalWinCooldownActive
                        && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()) ? 0 : globalWinAmount;

                placeholderContext
                        .with("win_amount", effectiveWinAmount)
                        .with("win_limit", reward.getWinLimits() < 0 ? "∞" : String.valueOf(reward.getWinLimits()))
                        .with("global_win_amount", effectiveGlobalWinAmount)
                        .with("global_limit", reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(reward.getGlobalWinLimit()))
                        .with("cooldown", TimeUtil.formatLargestUnit(winCooldownRemaining,
                                containerConfiguration.getDaysFormat(),
                                containerConfiguration.getHoursFormat(),
                                containerConfiguration.getMinutesFormat(),
                                containerConfiguration.getSecondsFormat()))
                        .with("global_cooldown", TimeUtil.formatLargestUnit(globalCooldownRemaining,
                                containerConfiguration.getDaysFormat(),
                                containerConfiguration.getHoursFormat(),
                                containerConfiguration.getMinutesFormat(),
                                containerConfiguration.getSecondsFormat()));

                // Lock reasons are appended in a fixed order: disabled, win limit, win cooldown,
                // global limit, global cooldown, expired, blacklist, missing permission; more than
                // one can apply.
                List<String> lockReasons = new ArrayList<>();
                if (!reward.isEnabled()) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getDisabledLore()));
                }
                // Limit lines are left out for disabled or expired rewards, where the limit is not
                // the reason for the lock.
                if (reward.getWinLimits() > 0 && reward.isEnabled() && !timeLimitedExpired) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitLore()));
                }
                if (winCooldownActive) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getWinLimitCooldownLore()));
                }
                if (reward.getGlobalWinLimit() > 0 && reward.isEnabled() && !timeLimitedExpired) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitLore()));
                }
                if (globalWinCooldownActive) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitCooldownLore()));
                }
                if (timeLimitedExpired) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getTimeLimitedExpiredLore()));
                }
                if (reward.isBlacklistRestricted(player)) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRestrictedPermissionLore()));
                }
                if (reward.isRequiredPermissionMissing(player)) {
                    lockReasons.addAll(placeholderContext.parse(containerConfiguration.getRequiredPermissionLore()));
                }

                // A blank line separates reasons from the main lore only when both have lines.
                if (!lockReasons.isEmpty() && !lore.isEmpty()) {
                    lore.add("");
                }
                lore.addAll(lockReasons);

                item.withItem(rewardConfiguration.getMaterial())
                        .withDisplayName(
                                placeholderContext.parse(rewardConfiguration.getDisplayName())
                        )
                        .withLore(lore)
                        .whenClick(event -> {});
            }
        });
    }

    /**
     * Reads the rarity identifier registered for a reward, or null if it has none.
     */
    private String getRewardRarityIdentifier(BaseReward reward) {
        return InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
    }

    /**
     * Reads a key's rarity identifiers as a raw Set and returns the String entries in a new set; a
     * missing or empty value gives an empty set.
     */
    private Set<String> getKeyRarityIdentifiers(Key key) {
        Set<?> identifiers = InformationRegistry.getValue(key, Addons.KEY_RARITY_IDENTIFIERS, Set.class);
        if (identifiers == null || identifiers.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> resolved = new HashSet<>();
        for (Object identifier : identifiers) {
            // Non-String entries are dropped.
            if (identifier instanceof String) {
                resolved.add((String) identifier);
            }
        }
        return resolved;
    }

    @Override
    public void onClose(CloseViewContext context) {
        // A flagged close is consumed here, once, and skips the action.
        if (ignoreNextClose) {
            ignoreNextClose = false;
            return;
        }

        // Copies the action and runs it on the player's sync scheduler, checking again that the
        // player is still online when it runs.
        if (onCloseAction != null && Utilities.isPlayerOnline(context.getViewer())) {
            Runnable action = onCloseAction;
            Crates.getScheduler().runSync(context.getViewer(), () -> {
                if (Utilities.isPlayerOnline(context.getViewer())) {
                    action.run();
                }
            });
        }
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Base open handling runs before title and size are set.
        super.onOpen(context);

        // %crate% and colors are replaced first, then the general placeholder pass runs for the
        // viewer.
        context.setContainerTitle(Placeholders.setPlaceholders(
                PlaceholderUtil.replacePlaceholdersAndColors(
                        getPlugin(),
                        getConfiguration().getSettings().getTitle(),
                        "%crate%",
                        crate.getType().getFormattedDisplayName(context.getViewer())
                ),
                context.getViewer()
        ));
        // Container size follows the configured row count, 6 by default.
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    /*
     * Configuration
     */
    public static class CrateSelectRewardMenuConfiguration extends PaginatedContainerConfiguration {
        @ConfigField(path = "reward.unlocked")
        @Getter protected final RewardItemConfiguration unlockedRewardItem;
        @ConfigField(path = "reward.locked")
        @Getter protected final ContainerItemsConfiguration.NonSlotItemConfiguration lockedRewardItem;
        @ConfigField(path = "reward.rarity-locked")
        @Getter protected final ContainerItemsConfiguration.NonSlotItemConfiguration rarityLockedRewardItem;
        /**
         * Lore lists appended to reward items; the win-limit lists are also used for unlocked
         * rewards.
         */
        @ConfigField(path = "reward.locked.win-limit")
        @Getter protected final List<String> winLimitLore;
        @ConfigField(path = "reward.locked.global-win-limit")
        @Getter protected final List<String> globalWinLimitLore;
        @ConfigField(path = "reward.locked.restricted-permission")
        @Getter protected final List<String> restrictedPermissionLore;
        @ConfigField(path = "reward.locked.required-permission")
        @Getter protected final List<String> requiredPermissionLore;
        /**
         * Unit templates passed to TimeUtil.formatLargestUnit for the %cooldown% and
         * %global_cooldown% values.
         */
        @ConfigField(path = "time-format.days")
        @Getter protected final String daysFormat;
        @ConfigField(path = "time-format.hours")
        @Getter protected final String hoursFormat;
        @ConfigField(path = "time-format.minutes")
        @Getter protected final String minutesFormat;
        @ConfigField(path = "time-format.seconds")
        @Getter protected final String secondsFormat;
        @ConfigField(path = "reward.locked.disabled")
        @Getter protected final List<String> disabledLore;
        @ConfigField(path = "reward.locked.win-limit-cooldown")
        @Getter protected final List<String> winLimitCooldownLore;
        @ConfigField(path = "reward.locked.global-win-limit-cooldown")
        @Getter protected final List<String> globalWinLimitCooldownLore;
        @ConfigField(path = "reward.locked.time-limited-expired")
        @Getter protected final List<String> timeLimitedExpiredLore;
        /**
         * Available-keys item, with its slot, material, name and lore; %keys% in its lore takes
         * the per-key lines.
         */
        @ConfigField(path = "available-keys")
        @Getter protected final ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysItem;
        /**
         * Template for each per-key line, filled with %position%, %name% and %amount%.
         */
        @ConfigField(path = "available-keys.key-display")
        @Getter protected final String keyDisplay;

        public CrateSelectRewardMenuConfiguration() {
            settings.setType("SELECT_REWARD");
            settings.setTitle("%crate% &r&7Rewards");
            settings.setRows(6);
            // Refresh is enabled so the items, including cooldowns and key counts, are rendered
            // again at the configured rate.
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);

            // Slots
            items.clear();

            // Filler row with a hidden tooltip; the inherited items are cleared just before so
            // that only this filler and the close button are added.
            ContainerItemsConfiguration.ItemConfiguration downFiller = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 6, 9, 6),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    "",
                    false,
                    "§e",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            );
            // The tooltip is hidden so hovering the filler shows nothing.
            downFiller.setHideTooltip(true);
            items.put("down-filler", downFiller);

            items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(49, 49),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&aClose Menu",
                    Lists.newArrayList(
                            "&7Click here to close this menu.",
                            "",
                            "&6Left-Click: &eClose menu."
                    ),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            // Pagination
            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // Pagination slots the reward items fill, laid out from the left.
            pagination.setSlots(SlotCompound.fromGrid(
                    10,
                    3,
                    7
            ));
            // Empty pagination slots are filled with air, so they show nothing.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.AIR),
                    0,
                    "",
                    false,
                    "",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // Page buttons; %page% in their names takes the page number.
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

            // Rewards
            unlockedRewardItem = new RewardItemConfiguration(
                    "&7%reward_name%",
                    Lists.newArrayList(
                            "%reward_lore%",
                            "",
                            "&fRarity: &6%rarity_name%",
                            "&fRequired Keys: &7%required_keys%",
                            "",
                            "&7(This lore is configured at the menus folder)",
                            "",
                            "&6Left-Click: &eClick here to redeem."
                    )
            );
            lockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7%reward_name% &c(Locked)",
                    Lists.newArrayList(
                            "&8(This reward is locked)",
                            "",
                            "&fRarity: %rarity_name%",
                            "&fRequired Keys: &7%required_keys%",
                            "",
                            "&7(This lore is configured at the menus folder)"
                    ),
                    Lists.newArrayList(
                    )
            );
            // Each format holds a %value% for the number in that unit.
            daysFormat = "%value%D";
            hoursFormat = "%value%H";
            minutesFormat = "%value%M";
            secondsFormat = "%value%S";
            // Defaults for the lock and limit lines; their placeholders are set by the render code
            // for both branches.
            winLimitLore = Lists.newArrayList("&fWin Limit: &e%win_amount%&7/&e%win_limit%");
            globalWinLimitLore = Lists.newArrayList("&fGlobal Win Limit: &e%global_win_amount%&7/&e%global_limit%");
            winLimitCooldownLore = Lists.newArrayList("&cWin limit cooldown: &e%cooldown%");
            globalWinLimitCooldownLore = Lists.newArrayList("&cGlobal win limit cooldown: &e%global_cooldown%");
            timeLimitedExpiredLore = Lists.newArrayList("&cThis reward has expired.");
            restrictedPermissionLore = Lists.newArrayList("&cRestricted from obtaining this reward.");
            requiredPermissionLore = Lists.newArrayList("&cNo permission for this reward.");
            disabledLore = Lists.newArrayList("&cThis reward is currently disabled.");
            rarityLockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7%reward_name% &c(Locked)",
                    Lists.newArrayList(
                            "&8(This reward is locked)",
                            "",
                            "&fRarity: %rarity_name%",
                            "&fRequired Keys: &7%required_keys%",
                            "",
                            "&7(This lore is configured at the menus folder)",
                            "",
                            "&6Left-Click: &eClick here to redeem.",
                            "&cYour key's rarity can't redeem this reward."
                    ),
                    Lists.newArrayList()
            );

            // Default available-keys item, with the placeholders that the available-keys component
            // fills.
            availableKeysItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(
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
            // Default per-key line, for example "1. name x3".
            keyDisplay = "&7%position%. %name% &ex%amount%";
        }

        @Override
        public CrateSelectRewardMenuConfiguration clone() {
            return new CrateSelectRewardMenuConfiguration();
        }
    }

    /**
     * Name and lore templates for unlocked rewards; they are parsed with a placeholder context for
     * each reward, and lore lines naming %rarity_name% may be removed first.
     */
    public static class RewardItemConfiguration {
        @ConfigField
        @Getter protected String displayName;
        @ConfigField
        @Getter protected List<String> lore;

        public RewardItemConfiguration() {
        }

        /**
         * Stores the given list itself, so later changes to it show in this configuration.
         */
        public RewardItemConfiguration(String displayName, List<String> lore) {
            this.displayName = displayName;
            this.lore = lore;
        }
    }
}
