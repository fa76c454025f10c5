/*
 * Shows a crate's rewards in a paginated chest menu, or as a button form through openForm, and
 * lets the viewer pick one to open the crate selectively. onPrepare caches a pagination component
 * whose entries come from listRewards. Each entry is drawn by renderGroupItem when it is the first
 * reward of a grouped rarity, and otherwise by renderReward, which builds unlocked or locked lore
 * and returns the click action. Clicking a group opens a child menu filtered to that rarity, and
 * the child's onCloseAction reopens this menu. ignoreNextClose tells onClose to skip the one close
 * caused by switching menus, and an affordable reward fires a confirm event before the crate is
 * opened.
 */
package com.norsavo.phoenixcrates.menus.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CrateSelectiveConfirmEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Each instance is bound to one crate and an optional rarity filter. Group submenus are new
 * instances that share the same configuration object, crate and virtual flag.
 */
public class CrateSelectRewardMenu extends GenericConfigurableLayout<CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration> {
    @Getter
    private final Crate crate;

    /**
     * Rarity id that limits the list to one group. Null means the top-level menu, where grouped
     * rarities are collapsed into single entries.
     */
    @Getter
    private final String filterRarityId;

    /**
     * When true the crate is opened without its block, so the knockback for clicking without
     * enough keys is skipped.
     */
    @Getter
    private final boolean virtual;

    /**
     * Set only by openGroup on a child menu, to reopen the parent. It is null on a top-level menu,
     * which is why openForm offers the chest switch there instead of a back button.
     */
    @Getter
    private Runnable onCloseAction;

    /**
     * One-shot flag, set before this menu hands over to another view or closes itself. onClose
     * then ignores exactly that close and clears the flag.
     */
    @Getter
    private boolean ignoreNextClose;

    /**
     * Top-level, unfiltered, non-virtual menu.
     */
    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate) {
        this(configuration, crate, null, false);
    }

    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId) {
        this(configuration, crate, filterRarityId, false);
    }

    public CrateSelectRewardMenu(CrateSelectRewardMenuConfiguration configuration, @NonNull Crate crate, String filterRarityId, boolean virtual) {
        super(configuration);
        this.crate = crate;
        this.filterRarityId = filterRarityId;
        this.virtual = virtual;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Key count and permission are computed once per preparation and stored as view metadata.
        // The item renderer reads them from there and falls back to 0 keys and true when they are
        // missing.
        view.setMetadata("available-keys", KeyFacade.countTotalAvailableKeys(crate.getType(), view.getViewer()), true);
        view.setMetadata("has-permission", !crate.getType().isPermissionRequired() || view.getViewer().hasPermission(crate.getType().getPermission()), true);
        // The component is cached per view under this key. The group maps inside
        // createPaginationComponent are therefore built once per view, not on every preparation.
        SimplePaginatedList<CustomReward> rewards = view.computeMetadataIfAbsent("selective-rewards.list", this::createPaginationComponent);
        addComponent(view, rewards);
        addComponent(view, createAvailableKeysComponent());
    }

    private SimpleComponent createAvailableKeysComponent() {
        // Redrawn on each render: the key lines, total key count and crate name are filled in for
        // the current viewer.
        return new SimpleComponent(getConfiguration().getAvailableKeysItem().getSlot(), null) {
            @Override
            public void onRender(RenderViewContext context) {
                Player player = context.getViewer();
                // Cloned so that placeholder substitution does not overwrite the shared template
                // used by later renders and other viewers.
                ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysConfig = CrateSelectRewardMenu.this.getConfiguration().getAvailableKeysItem().clone();
                List<String> keys = new ArrayList<>();
                // Positions count from 1. With two crate keys, the lore gets lines numbered 1 and
                // 2 from the key-display template, each with that key's own count.
                int position = 1;

                for (Key key : KeyFacade.getCrateKeys(crate.getType())) {
                    keys.add(CrateSelectRewardMenu.this.r(CrateSelectRewardMenu.this.getConfiguration().getKeyDisplay(),
                            "%position%", position,
                            "%name%", key.getFormattedDisplayName(player),
                            "%amount%", KeyFacade.countTotalAvailableKeys(key, player)
                    ));
                    position++;
                }

                int totalAvailableKeys = KeyFacade.countTotalAvailableKeys(crate.getType(), player);

                availableKeysConfig.setDisplayName(CrateSelectRewardMenu.this.r(availableKeysConfig.getDisplayName(),
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crate.getType().getFormattedDisplayName(player)
                ));

                availableKeysConfig.setLore(CrateSelectRewardMenu.this.r(availableKeysConfig.getLore(),
                        "%keys%", keys,
                        "%available_keys%", totalAvailableKeys,
                        "%crate%", crate.getType().getFormattedDisplayName(player)
                ));

                // Empty click handler, because the item only displays information.
                CrateSelectRewardMenu.this.setItem(context, availableKeysConfig, click -> { });
            }
        };
    }

    /**
     * With a filter, keeps only rewards whose rarity id equals it; filter "epic" keeps rewards
     * tagged epic and drops untagged ones. Without a filter, the crate's registered list is
     * returned as is.
     */
    private List<CustomReward> getRewardsList() {
        List<CustomReward> rewards = crate.getType().getRegisteredRewards();
        if (filterRarityId != null) {
            return rewards.stream().filter(r -> filterRarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class))).collect(Collectors.toList());
        }
        return rewards;
    }

    /**
     * Collects each distinct group id from the RARITY_GROUP_REWARDS entries, stored as both key
     * and value; later code only checks the keys. It returns empty inside a filtered menu, so a
     * group's own submenu lists its members one by one instead of collapsing them again.
     */
    private Map<String, String> computeGroupRarities() {
        Map<String, String> groupRarities = new HashMap<>();
        if (filterRarityId != null) return groupRarities;
        for (CustomReward reward : getRewardsList()) {
            String groupId = InformationRegistry.getValue(reward, Addons.RARITY_GROUP_REWARDS, String.class);
            if (groupId != null) {
                groupRarities.putIfAbsent(groupId, groupId);
            }
        }
        return groupRarities;
    }

    // The first reward of each grouped rarity stands in for the whole group
    private Set<String> computeGroupRepresentatives(Map<String, String> groupRarities) {
        // A reward's rarity id is matched against the group ids. List order decides which reward
        // comes first, and only that reward's identifier is recorded.
        Set<String> representatives = new HashSet<>();
        if (groupRarities.isEmpty()) return representatives;
        Set<String> seenRarityIds = new HashSet<>();
        for (CustomReward reward : getRewardsList()) {
            String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
            if (rarityId == null || !groupRarities.containsKey(rarityId)) continue;
            if (seenRarityIds.add(rarityId)) {
                representatives.add(reward.getIdentifier());
            }
        }
        return representatives;
    }

    /**
     * Counts by rarity id over the current list. In the top-level menu that is the crate's full
     * list, so the count equals the number of entries the group submenu will show.
     */
    private long countRewardsInGroup(String rarityId) {
        return getRewardsList().stream().filter(r -> rarityId.equals(InformationRegistry.getValue(r, Addons.REWARD_RARITY_IDENTIFIER, String.class))).count();
    }

    /**
     * Each part falls back in turn. The icon is a CHEST when the rarity has no display item. The
     * name is the item's custom name, else the rarity display name in green, else a generic title.
     * The lore defaults to a click hint plus the member count, and clicking opens the group
     * submenu.
     */
    private void renderGroupItem(Player viewer, VirtualItem item, CustomReward groupRepresentative, String rarityId) {
        Item groupDisplayItem = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_ITEM, Item.class);
        String rarityDisplayName = InformationRegistry.getValue(groupRepresentative, Addons.RARITY_DISPLAY_NAME, String.class);
        long groupSize = countRewardsInGroup(rarityId);
        ItemStack displayStack = groupDisplayItem != null ? groupDisplayItem.build() : new ItemStack(Material.CHEST);
        // An empty custom lore counts as absent, so the default lore with the reward count is used
        // instead.
        boolean hasCustomName = groupDisplayItem instanceof BaseItem && ((BaseItem) groupDisplayItem).getCustomName() != null;
        boolean hasCustomLore = groupDisplayItem instanceof BaseItem && ((BaseItem) groupDisplayItem).getCustomLore() != null && !((BaseItem) groupDisplayItem).getCustomLore().isEmpty();
        item.withItem(displayStack)
                .withDisplayName(hasCustomName ? ((BaseItem) groupDisplayItem).getCustomName() : (rarityDisplayName != null ? "&a" + rarityDisplayName : "&aRewards Group"))
                .withLore(hasCustomLore ? ((BaseItem) groupDisplayItem).getCustomLore() : Lists.newArrayList(new String[] { "&7Click to select from this category.", "", "&7Rewards: &e" + groupSize }))
                .whenClick(click -> openGroup(click.getViewer(), rarityId));
    }

    private void openGroup(Player viewer, String rarityId) {
        // The child shares configuration, crate and virtual flag, and its close action reopens
        // this menu. ignoreNextClose is set before the child opens, so the close it causes here
        // does not trigger this menu's own close action.
        CrateSelectRewardMenu groupMenu = new CrateSelectRewardMenu(getConfiguration(), this.crate, rarityId, this.virtual);
        groupMenu.onCloseAction = () -> this.open(viewer);
        this.ignoreNextClose = true;
        groupMenu.open(viewer);
    }

    /**
     * Returns the rarity id only for a group representative whose rarity is a known group. Every
     * other reward yields null and is rendered as a normal reward.
     */
    private String groupOf(CustomReward reward, Map<String, String> groupRarities, Set<String> groupRepresentatives) {
        if (!groupRepresentatives.contains(reward.getIdentifier())) return null;
        String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
        return (rarityId == null || !groupRarities.containsKey(rarityId)) ? null : rarityId;
    }

    // Group representatives first, then rewards that belong to no group; grouped members are hidden
    private List<CustomReward> listRewards(Map<String, String> groupRarities, Set<String> groupRepresentatives) {
        List<CustomReward> rewardsList = getRewardsList();
        // No representatives means no grouping, so the list is returned unchanged. For rewards
        // A(epic), B, C(epic), D with epic grouped, the result is [A, B, D]; C can only be reached
        // through A's group entry.
        if (groupRepresentatives.isEmpty()) return rewardsList;
        List<CustomReward> groups = new ArrayList<>();
        List<CustomReward> ungrouped = new ArrayList<>();
        for (CustomReward reward : rewardsList) {
            if (groupRepresentatives.contains(reward.getIdentifier())) {
                groups.add(reward);
                continue;
            }
            String rarityId = InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
            if (rarityId != null && groupRarities.containsKey(rarityId)) continue;
            ungrouped.add(reward);
        }
        rewardsList = new ArrayList<>(groups);
        rewardsList.addAll(ungrouped);
        return rewardsList;
    }

    private SimplePaginatedList<CustomReward> createPaginationComponent() {
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);
        // Group maps are computed once here and captured by both the list supplier and the
        // renderer, so the two always agree on which rewards stand for groups.
        return (SimplePaginatedList<CustomReward>) createSimplePagination(getConfiguration(), CustomReward.class, (view) -> listRewards(groupRarities, groupRepresentatives))
                .setOnItemRender((context, index, item, reward) -> {
                    String rarityId = groupOf(reward, groupRarities, groupRepresentatives);
                    if (rarityId != null) {
                        renderGroupItem(context.getViewer(), item, reward, rarityId);
                        return;
                    }
                    // Values come from onPrepare's metadata; the defaults apply when it was not
                    // set.
                    boolean hasPermission = (boolean) context.getContainerView().getMetadata("has-permission", true);
                    int availableKeys = (int) context.getContainerView().getMetadata("available-keys", 0);
                    renderReward(context.getViewer(), availableKeys, hasPermission, reward, item);
                });
    }

    @Override
    protected boolean openForm(Player viewer) {
        Map<String, String> groupRarities = computeGroupRarities();
        Set<String> groupRepresentatives = computeGroupRepresentatives(groupRarities);
        List<CustomReward> rewards = listRewards(groupRarities, groupRepresentatives);
        boolean hasPermission = !crate.getType().isPermissionRequired() || viewer.hasPermission(crate.getType().getPermission());
        int availableKeys = KeyFacade.countTotalAvailableKeys(crate.getType(), viewer);
        // Availability decides the summary line. Available rewards with permission show their
        // required keys (0 when the crate needs none), and all others show the locked line.
        List<String> available = crate.getAvailableRewards(viewer).stream().map(BaseReward::getIdentifier).collect(Collectors.toList());
        List<String> buttons = new ArrayList<>();
        List<ItemStack> icons = new ArrayList<>();
        List<VirtualItem> rendered = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        List<Runnable> clicks = new ArrayList<>();
        for (CustomReward reward : rewards) {
            VirtualItem item = new VirtualItem();
            String rarityId = groupOf(reward, groupRarities, groupRepresentatives);
            // Stays null for group entries and for rewards that renderReward gives no click, such
            // as locked rewards or those lacking permission.
            Runnable click = null;
            String summary;
            if (rarityId != null) {
                renderGroupItem(viewer, item, reward, rarityId);
                summary = BedrockForms.line("bedrock.select.group", "%amount%", countRewardsInGroup(rarityId));
            } else {
                click = renderReward(viewer, availableKeys, hasPermission, reward, item);
                summary = available.contains(reward.getIdentifier()) && hasPermission
                        ? BedrockForms.line("bedrock.select.required-keys", "%required_keys%", crate.getType().isKeyRequired() ? reward.getRequiredKeys() : 0)
                        : BedrockForms.line("bedrock.select.locked");
            }
            groups.add(rarityId);
            clicks.add(click);
            rendered.add(item);
            buttons.add(Placeholders.setPlaceholders(item.getDisplayName(), viewer) + "\n" + summary);
            icons.add(item.getItem());
        }
        Runnable back = this.onCloseAction;
        // The switch-to-chest button is offered only on a top-level menu, and only when
        // Bedrock.isOptOutAllowed() returns true.
        boolean switcher = back == null && Bedrock.isOptOutAllowed();
        if (back != null) {
            buttons.add(BedrockForms.line("bedrock.back"));
        } else if (switcher) {
            buttons.add(BedrockForms.line("bedrock.switch-to-chest"));
        }
        String title = Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle(),
                "%crate%", crate.getType().getFormattedDisplayName(viewer)), viewer);
        // With 5 rewards, indices 0 to 4 pick rewards and index 5 is the back or switch button,
        // whichever was added. The back action is also passed to the form.
        return BedrockForms.choose(viewer, title, CratePreviewMenu.keysOf(viewer, crate.getType()), buttons, icons, index -> {
            if (index < rendered.size()) {
                String rarityId = groups.get(index);
                if (rarityId != null) {
                    openGroup(viewer, rarityId);
                    // Cleared right after the action, because openGroup and the reward click both
                    // set the flag.
                    this.ignoreNextClose = false;
                } else if (clicks.get(index) != null) {
                    clicks.get(index).run();
                    this.ignoreNextClose = false;
                } else {
                    // Entries without an action open a details view of the rendered name and lore,
                    // and its return callback reopens this menu.
                    VirtualItem item = rendered.get(index);
                    BedrockForms.details(viewer, Placeholders.setPlaceholders(item.getDisplayName(), viewer),
                            item.getLore().stream().map(line -> Placeholders.setPlaceholders(line, viewer)).collect(Collectors.toList()),
                            () -> this.open(viewer));
                }
            } else if (back != null) {
                back.run();
            } else if (switcher) {
                switchToChest(viewer);
            }
        }, back);
    }

    /**
     * Draws one reward into item and returns its click action, or null when none applies. Rewards
     * in the crate's available list for this player get the unlocked template. The rest get the
     * locked template plus the reasons they cannot be taken.
     */
    private Runnable renderReward(Player player, int availableKeys, boolean hasPermission, CustomReward reward, VirtualItem item) {
        List<String> availableRewards = crate.getAvailableRewards(player).stream().map(BaseReward::getIdentifier).collect(Collectors.toList());
        CrateSelectRewardMenuConfiguration containerConfiguration = getConfiguration();
        String rarityDisplay = InformationRegistry.getValue(reward, Addons.RARITY_REWARD_DISPLAY, String.class);
        // A blank rarity display counts as none. Template lines mentioning %rarity_name% are then
        // removed instead of showing an empty value.
        boolean hasRarity = rarityDisplay != null && !rarityDisplay.trim().isEmpty();
        String rarityName = hasRarity ? rarityDisplay : "";
        if (availableRewards.contains(reward.getIdentifier())) {
            // Crates without a key requirement treat every reward as needing 0 keys, so
            // notEnoughKeys is false. With 2 available keys and a reward needing 3, notEnoughKeys
            // is true.
            int requiredKeys = crate.getType().isKeyRequired() ? reward.getRequiredKeys() : 0;
            boolean notEnoughKeys = availableKeys < requiredKeys;
            RewardItemConfiguration rewardConfiguration = containerConfiguration.getUnlockedRewardItem();
            Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                    .with("viewer", player)
                    .with("required_keys", requiredKeys)
                    .with("rarity_name", rarityName);
            List<String> loreTemplate = new ArrayList<>(rewardConfiguration.getLore());
            if (!hasRarity) {
                loreTemplate.removeIf(line -> line.contains("%rarity_name%"));
            }
            List<String> lore = placeholderContext.parse(loreTemplate);

            // Win-limit lines are added only when a personal or global limit is positive.
            if (reward.getWinLimits() > 0 || reward.getGlobalWinLimit() > 0) {
                PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
                int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crate.getType().getIdentifier(), reward.getIdentifier());
                // A reached limit that has a cooldown is shown as 0 won, since this reward is
                // listed as available. A limit of 3 with 3 wins and a cooldown set shows 0/3.
                int effectiveWinAmount = (reward.getWinLimitCooldown() > 0 && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) ? 0 : winAmount;
                int effectiveGlobalWinAmount = (reward.getGlobalWinLimitCooldown() > 0 && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()) ? 0 : globalWinAmount;
                // Negative limits are shown as the infinity sign.
                placeholderContext.with("win_amount", effectiveWinAmount)
                        .with("win_limit", reward.getWinLimits() < 0 ? "∞" : String.valueOf(reward.getWinLimits()))
                        .with("global_win_amount", effectiveGlobalWinAmount)
                        .with("global_limit", reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(reward.getGlobalWinLimit()));

                List<String> winLimitInfo = new ArrayList<>();
                if (reward.getWinLimits() > 0) {
                    winLimitInfo.addAll(placeholderContext.parse(containerConfiguration.getWinLimitLore()));
                }
                if (reward.getGlobalWinLimit() > 0) {
                    winLimitInfo.addAll(placeholderContext.parse(containerConfiguration.getGlobalWinLimitLore()));
                }
                if (!winLimitInfo.isEmpty()) {
                    // A blank separator line goes in only when there is lore before the limit
                    // lines.
                    if (!lore.isEmpty()) {
                        lore.add("");
                    }
                    lore.addAll(winLimitInfo);
                }
            }

            if (!hasPermission) {
                // Only the first line of the translated message is used.
                lore.add(t("crate.no-permission", "%permission%", crate.getType().getPermission())[0]);
            }

            // Falls back to the INVALID_REWARD stack when the reward has no display item.
            item.withItem(RItemStack.of(Operations.o(reward.getDisplayItem())
                            .map(Item::build)
                            .orElse(CustomReward.INVALID_REWARD)))
                    .withDisplayName(placeholderContext.parse(rewardConfiguration.getDisplayName()))
                    .withLore(lore);

            // Only a reward that is affordable and permitted gets a redeem action. With enough
            // keys but no permission, no click is attached and null is returned.
            if (!notEnoughKeys && hasPermission) {
                Runnable click = () -> {
                    // Set before the confirmation menu or the crate opening takes over, so the
                    // resulting close of this menu does not run its close action.
                    this.ignoreNextClose = true;
                    Runnable onConfirm = () -> {
                        try {
                            // Listeners may cancel the selection. CrateOpeningException messages
                            // are sent to the player as translations.
                            CrateSelectiveConfirmEvent confirmEvent = new CrateSelectiveConfirmEvent(crate, player, reward);
                            Bukkit.getPluginManager().callEvent(confirmEvent);

                            if (confirmEvent.isCancelled()) {
                                return;
                            }

                            crate.openCrate(OpeningContext.selective(player, reward));
                        } catch (CrateOpeningException e) {
                            Translations.send(player, e.getMessage());
                        }
                    };
                    // With confirmation menus disabled in the global configuration, the crate
                    // opens at once. Otherwise the confirmation menu gets onConfirm and a callback
                    // that reopens this menu.
                    if (Crates.getConfiguration().isDisableConfirmationMenus()) {
                        onConfirm.run();
                        return;
                    }
                    ConfirmationMenu.ConfirmationMenuConfiguration confirmConfig = (ConfirmationMenu.ConfirmationMenuConfiguration) MenuFactory.getInstance().getConfiguration("confirmation_menu");
                    new ConfirmationMenu(confirmConfig, onConfirm, () -> this.open(player),
                            Operations.o(reward.getDisplayItem()).map(Item::build).orElse(CustomReward.INVALID_REWARD),
                            placeholderContext.parse(rewardConfiguration.getDisplayName())).open(player);
                };
                item.whenClick(event -> click.run());
                return click;
            } else if (notEnoughKeys) {
                Runnable click = () -> {
                    // The inventory is closed on purpose, so the flag stops onClose from running
                    // the parent action.
                    this.ignoreNextClose = true;
                    player.closeInventory();
                    // Push the player away from the crate block unless the crate is opened virtually
                    if (!virtual && Crates.getConfiguration().getCratesKnockback() > 0) {
                        // The direction from the block centre to the player is normalized, its Y
                        // is replaced by 0.1, and the result is scaled by the configured strength.
                        // The push therefore points away from the crate with a small fixed lift.
                        Location crateLocation = crate.getLocation().getBlock().getLocation().add(0.5, 0.5, 0.5);
                        player.setVelocity(player.getLocation().subtract(crateLocation).toVector().normalize().setY(0.1).multiply(Crates.getConfiguration().getCratesKnockback()));
                        player.playSound(crateLocation, "minecraft:block.note_block.bass", 1.0f, 1.0f);
                    }
                    // The message reports the reward's own required keys.
                    Translations.send(player, t("crate.redeem-no-keys", "%required_keys%", reward.getRequiredKeys()));
                };
                item.whenClick(event -> click.run());
                return click;
            }
            return null;
        } else {
            // Locked rewards show the reward's own required keys, whether or not the crate
            // requires keys.
            ContainerItemsConfiguration.NonSlotItemConfiguration rewardConfiguration = containerConfiguration.getLockedRewardItem();
            Placeholder.Context<CustomReward> placeholderContext = Placeholder.context(reward)
                    .with("viewer", player)
                    .with("required_keys", reward.getRequiredKeys())
                    .with("rarity_name", rarityName);
            List<String> lockedLoreTemplate = new ArrayList<>(rewardConfiguration.getLore());
            if (!hasRarity) {
                lockedLoreTemplate.removeIf(line -> line.contains("%rarity_name%"));
            }
            // Copied into a new list because the lock reasons are appended to it below.
            List<String> lore = new ArrayList<>(placeholderContext.parse(lockedLoreTemplate));
            long now = System.currentTimeMillis();
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
            // Cooldowns are configured in seconds, timestamps are in milliseconds
            long winCooldownRemaining = reward.getWinLimitCooldown() > 0 ? Math.max(0, reward.getWinLimitCooldown() * 1000 - (now - playerData.getRewardCooldown(reward.getIdentifier()))) : 0;
            // A 3600 s cooldown with the last win 1000 s ago leaves 3600000 - 1000000 = 2600000
            // ms. Once that time has passed, Math.max clamps it to 0 and the cooldown counts as
            // inactive.
            boolean winCooldownActive = winCooldownRemaining > 0;
            int globalWinAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crate.getType().getIdentifier(), reward.getIdentifier());
            long lastGlobalWin = Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(crate.getType().getIdentifier(), reward.getIdentifier());
            // Same as the personal cooldown, but measured from the last win by any player, tracked
            // per crate type and reward.
            long globalCooldownRemaining = reward.getGlobalWinLimitCooldown() > 0 ? Math.max(0, reward.getGlobalWinLimitCooldown() * 1000 - (now - lastGlobalWin)) : 0;
            boolean globalWinCooldownActive = globalCooldownRemaining > 0;
            // An expiry of 0 or less means the reward never expires.
            boolean timeLimitedExpired = reward.getTimeLimitedExpiry() > 0 && now > reward.getTimeLimitedExpiry();
            // After a cooldown has run out, a reached limit is shown as 0 won. While the cooldown
            // is still running, the real count is shown.
            int effectiveWinAmount = (reward.getWinLimitCooldown() > 0 && !winCooldownActive && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) ? 0 : winAmount;
            int effectiveGlobalWinAmount = (reward.getGlobalWinLimitCooldown() > 0 && !globalWinCooldownActive && reward.getGlobalWinLimit() > 0 && globalWinAmount >= reward.getGlobalWinLimit()) ? 0 : globalWinAmount;
            placeholderContext.with("win_amount", effectiveWinAmount)
                    .with("win_limit", reward.getWinLimits() < 0 ? "∞" : String.valueOf(reward.getWinLimits()))
                    .with("global_win_amount", effectiveGlobalWinAmount)
                    .with("global_limit", reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(reward.getGlobalWinLimit()))
                    .with("cooldown", TimeUtil.formatLargestUnit(winCooldownRemaining, containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(), containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()))
                    .with("global_cooldown", TimeUtil.formatLargestUnit(globalCooldownRemaining, containerConfiguration.getDaysFormat(), containerConfiguration.getHoursFormat(), containerConfiguration.getMinutesFormat(), containerConfiguration.getSecondsFormat()));

            // Lock reasons are collected in a fixed order: disabled, personal limit, personal
            // cooldown, global limit, global cooldown, expiry, blacklist, missing permission.
            // Limit lines are skipped for rewards that are disabled or expired.
            List<String> lockReasons = new ArrayList<>();
            if (!reward.isEnabled()) {
                lockReasons.addAll(placeholderContext.parse(containerConfiguration.getDisabledLore()));
            }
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

            // A blank separator goes in only when there are both template lore and lock reasons.
            if (!lockReasons.isEmpty() && !lore.isEmpty()) {
                lore.add("");
            }
            lore.addAll(lockReasons);

            // Locked rewards show the configured material, not the reward's own item, and get an
            // empty click handler.
            item.withItem(rewardConfiguration.getMaterial())
                    .withDisplayName(placeholderContext.parse(rewardConfiguration.getDisplayName()))
                    .withLore(lore)
                    .whenClick(event -> { });
            return null;
        }
    }

    /**
     * Reads the rarity id stored for a reward in the information registry.
     */
    private String getRewardRarityIdentifier(BaseReward reward) {
        return InformationRegistry.getValue(reward, Addons.REWARD_RARITY_IDENTIFIER, String.class);
    }

    /**
     * Keeps only the String entries of the key's rarity set. A missing or empty set yields an
     * empty set.
     */
    private Set<String> getKeyRarityIdentifiers(Key key) {
        Set<?> identifiers = InformationRegistry.getValue(key, Addons.KEY_RARITY_IDENTIFIERS, Set.class);
        if (identifiers == null || identifiers.isEmpty()) return Collections.emptySet();
        Set<String> resolved = new HashSet<>();
        for (Object identifier : identifiers) {
            if (identifier instanceof String) {
                resolved.add((String) identifier);
            }
        }
        return resolved;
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
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(PlaceholderUtil.replacePlaceholdersAndColors(getPlugin(), getConfiguration().getSettings().getTitle(),
                "%crate%", crate.getType().getFormattedDisplayName(context.getViewer())), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    @Getter
    public static class CrateSelectRewardMenuConfiguration extends PaginatedContainerConfiguration {
        @ConfigField(path = "reward.unlocked")
        protected final RewardItemConfiguration unlockedRewardItem;

        @ConfigField(path = "reward.locked")
        protected final ContainerItemsConfiguration.NonSlotItemConfiguration lockedRewardItem;

        @ConfigField(path = "reward.rarity-locked")
        protected final ContainerItemsConfiguration.NonSlotItemConfiguration rarityLockedRewardItem;

        /**
         * The unlocked branch of renderReward also uses this to show limits of available rewards.
         */
        @ConfigField(path = "reward.locked.win-limit")
        protected final List<String> winLimitLore;

        @ConfigField(path = "reward.locked.global-win-limit")
        protected final List<String> globalWinLimitLore;

        @ConfigField(path = "reward.locked.restricted-permission")
        protected final List<String> restrictedPermissionLore;

        @ConfigField(path = "reward.locked.required-permission")
        protected final List<String> requiredPermissionLore;

        /**
         * Templates passed to TimeUtil.formatLargestUnit for the cooldown placeholders, with
         * %value% standing for the amount.
         */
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
         * The %keys% placeholder in this item's lore receives the list built from keyDisplay.
         */
        @ConfigField(path = "available-keys")
        protected final ContainerItemsConfiguration.NonActionsItemConfiguration availableKeysItem;

        /**
         * Template for one entry of the %keys% list, filled with %position%, %name% and %amount%.
         */
        @ConfigField(path = "available-keys.key-display")
        protected final String keyDisplay;

        /**
         * Defaults: a six-row menu with refresh enabled at rate 20, a bottom filler row, a close
         * button, previous and next arrows, and left-aligned reward slots.
         */
        public CrateSelectRewardMenuConfiguration() {
            settings.setType("SELECT_REWARD");
            settings.setTitle("%crate% &r&7Rewards");
            settings.setRows(6);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);
            // Inherited items are cleared first, so only the entries added below exist by default.
            items.clear();
            ContainerItemsConfiguration.ItemConfiguration downFiller = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(1, 6, 9, 6), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "§e", Lists.newArrayList(), Lists.newArrayList());
            downFiller.setHideTooltip(true);
            items.put("down-filler", downFiller);
            items.put("close-menu", new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(49, 49), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&aClose Menu", Lists.newArrayList(new String[] {"&7Click here to close this menu.", "", "&6Left-Click: &eClose menu."}), Lists.newArrayList(new String[] {"[CLOSE_INVENTORY]"})));
            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            pagination.setSlots(SlotCompound.fromGrid(10, 3, 7));
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(18), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&6Previous page - Page %page%", Lists.newArrayList(new String[]{"&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"}), Lists.newArrayList()));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(26), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&6Next page - Page %page%", Lists.newArrayList(new String[]{"&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"}), Lists.newArrayList()));
            unlockedRewardItem = new RewardItemConfiguration("&7%reward_name%", Lists.newArrayList(new String[] {"%reward_lore%", "", "&fRarity: &6%rarity_name%", "&fRequired Keys: &7%required_keys%", "", "&7(This lore is configured at the menus folder)", "", "&6Left-Click: &eClick here to redeem."}));
            lockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 0, "", false, "&7%reward_name% &c(Locked)", Lists.newArrayList(new String[] {"&8(This reward is locked)", "", "&fRarity: %rarity_name%", "&fRequired Keys: &7%required_keys%", "", "&7(This lore is configured at the menus folder)"}), Lists.newArrayList());
            daysFormat = "%value%D";
            hoursFormat = "%value%H";
            minutesFormat = "%value%M";
            secondsFormat = "%value%S";
            winLimitLore = Lists.newArrayList(new String[] {"&fWin Limit: &e%win_amount%&7/&e%win_limit%"});
            globalWinLimitLore = Lists.newArrayList(new String[] {"&fGlobal Win Limit: &e%global_win_amount%&7/&e%global_limit%"});
            winLimitCooldownLore = Lists.newArrayList(new String[] {"&cWin limit cooldown: &e%cooldown%"});
            globalWinLimitCooldownLore = Lists.newArrayList(new String[] {"&cGlobal win limit cooldown: &e%global_cooldown%"});
            timeLimitedExpiredLore = Lists.newArrayList(new String[] { "&cThis reward has expired." });
            restrictedPermissionLore = Lists.newArrayList(new String[] { "&cRestricted from obtaining this reward." });
            requiredPermissionLore = Lists.newArrayList(new String[] { "&cNo permission for this reward." });
            disabledLore = Lists.newArrayList(new String[] { "&cThis reward is currently disabled." });
            rarityLockedRewardItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 0, "", false, "&7%reward_name% &c(Locked)", Lists.newArrayList(new String[] {"&8(This reward is locked)", "", "&fRarity: %rarity_name%", "&fRequired Keys: &7%required_keys%", "", "&7(This lore is configured at the menus folder)", "", "&6Left-Click: &eClick here to redeem.", "&cYour key's rarity can't redeem this reward."}), Lists.newArrayList());
            availableKeysItem = new ContainerItemsConfiguration.NonActionsItemConfiguration(SlotCompound.from(7, 6), new ComplexMaterial(Material.NETHER_STAR), 1, 0, "", false, true, "&aAvailable Keys &ex%available_keys%", Lists.newArrayList(new String[] {"&7All the available keys, that", "&7you can use on this crate. ", "", "&fKeys:", "%keys%"}));
            keyDisplay = "&7%position%. %name% &ex%amount%";
        }

        @Override
        public CrateSelectRewardMenuConfiguration clone() {
            return new CrateSelectRewardMenuConfiguration();
        }
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RewardItemConfiguration {
        @ConfigField
        protected String displayName;

        @ConfigField
        protected List<String> lore;
    }
}
