/*
 * Turns a reward into a player's actual winnings and decides which rewards a player can win right
 * now. giveRewardNow builds the win items through buildWinItems, fills in lore placeholders, and
 * delivers the items through ItemDeliveryFacade. It then prepares the win commands, passes them
 * through a cancellable RewardCommandsEvent, and hands them to runCommands. getWinnableRewards
 * checks each crate reward against per-player and global win limits and cooldowns, resets counters
 * whose cooldown has expired, and wraps either the reward or its alternative. The
 * buildEmpty/buildDefault factories and calculateChance serve editors and chance display.
 */
package com.norsavo.phoenixcrates.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardWinItemsEvent;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.events.items.RewardCommandsEvent;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ListUtil;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.RewardMessageType;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;
import com.norsavo.phoenixcrates.placeholders.Placeholder;
import com.norsavo.phoenixcrates.registries.rewards.PipelineContext;
import com.norsavo.phoenixcrates.registries.rewards.PipelineRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A helper class for handling rewards.
 */
public class RewardFacade {
    /**
     * A command starting with "*" is run as the player rather than the console. The prefix is
     * stripped while placeholders are filled, then put back, so runCommands can still tell the two
     * kinds apart.
     */
    private static final String AS_PLAYER = "*";

    /**
     * Passes a null crate, so buildWinItems returns the items without firing
     * CrateRewardWinItemsEvent.
     */
    public static void giveReward(BaseReward reward, Player player) {
        giveReward(null, reward, player);
    }

    public static void giveReward(@Nullable CrateInstance crate, BaseReward reward, Player player) {
        // Defers the work to the scheduler for this player, so the reward is handed out later
        // rather than inside this call.
        Crates.getScheduler().execute(player, () -> giveRewardNow(crate, reward, player));
    }

    /**
     * Synchronously rewards a player.
     *
     * @param reward The reward to get.
     * @param player The player to give the reward to.
     */
    public static void giveRewardNow(@Nullable CrateInstance crate, BaseReward reward, Player player) {
        // Give item to player
        List<ItemStack> items = ListUtil.cap(buildWinItems(crate, reward, player), reward.getMaxWinItemAmount());
        // The list is empty when the reward has no items or a listener cleared them; it is first
        // trimmed by ListUtil.cap to the reward's max win item amount.
        if (!items.isEmpty()) {
            for (ItemStack item : items) {
                // buildWinItems already ran this pass, but listeners may have added items; items
                // whose lore holds no token are left untouched because setLorePlaceholders returns
                // early.
                setLorePlaceholders(reward, player, item);
            }

            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
            // Items that do not fit are dropped, and only in that case does the player get the
            // inventory-full message.
            ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(playerData, player, items, ItemDeliverySource.REWARD_GRANT);
            if (result.hasDroppedItems()) {
                Translations.send(player, Translations.t("editor.errors.inventory-full-reward"));
            }
        }

        // Execute commands
        List<String> commands = new ArrayList<>();
        // The command list is copied into a new ArrayList before capping, so ListUtil.cap never
        // receives the reward's own list.
        for (String rawCommand : ListUtil.cap(new ArrayList<>(reward.getWinCommands()), reward.getMaxWinCommandAmount())) {
            boolean asPlayer = rawCommand.startsWith(AS_PLAYER);
            // Example: "*give %player% 1" for player Steve becomes "give Steve 1"; %player% is
            // replaced before the general placeholder pass, then "*" is restored.
            String command = (asPlayer ? rawCommand.substring(1) : rawCommand)
                    .replace("%player%", player.getName());
            String parsed = Placeholders.setPlaceholders(command, player);
            commands.add(asPlayer ? AS_PLAYER + parsed : parsed);
        }

        // A reward with no commands fires no RewardCommandsEvent.
        if (commands.isEmpty()) {
            return;
        }

        RewardCommandsEvent event = new RewardCommandsEvent(
                Crates.getPlayersManager().getCachedDataNow(player),
                player,
                displayItem(reward, player),
                commands
        );

        // Listeners may cancel the event or edit its command list; the event's list, not the local
        // one, is what gets run.
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            runCommands(player, event.getCommands());
        }
    }

    /**
     * Each command is scheduled on its own; player commands go to the player's scheduler and
     * console commands to the general one. Callers may pass "*"-prefixed commands just as
     * giveRewardNow builds them.
     */
    public static void runCommands(Player player, List<String> commands) {
        for (String command : commands) {
            boolean asPlayer = command.startsWith(AS_PLAYER);
            String parsed = asPlayer ? command.substring(1) : command;
            if (asPlayer) {
                Crates.getScheduler().execute(player, () -> Bukkit.dispatchCommand(player, parsed));
            } else {
                Crates.getScheduler().execute(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed));
            }
        }
    }

    @Nullable
    private static ItemStack displayItem(BaseReward reward, Player player) {
        // A reward without a display item gives the event a null display item.
        if (reward.getDisplayItem() == null) {
            return null;
        }

        // A clone with amount 1 is edited, so lore changes never reach the object returned by
        // build().
        ItemStack item = reward.getDisplayItem().build().clone();
        item.setAmount(1);
        setLorePlaceholders(reward, player, item);
        return item;
    }

    private static ItemStack buildDeliverable(Item item) {
        // An unresolvable hook item throws here; inside buildWinItems this aborts the whole reward
        // before any item is delivered or command run.
        if (item instanceof HookItem && !((HookItem) item).isResolvable()) {
            throw new IllegalStateException("The " + ((HookItem) item).getNamespace() + " item \""
                    + ((HookItem) item).getId() + "\" could not be found");
        }

        return item.build();
    }

    public static List<ItemStack> buildWinItems(@Nullable CrateInstance crate, BaseReward reward, Player player) {
        // Null entries are skipped, and every built item is cloned before its lore is edited.
        List<ItemStack> items = reward.getWinItems().stream()
                .filter(Objects::nonNull)
                .map(RewardFacade::buildDeliverable)
                .map(ItemStack::clone)
                .collect(Collectors.toCollection(ArrayList::new));

        for (ItemStack item : items) {
            setLorePlaceholders(reward, player, item);
        }

        // Without a crate no event is fired and the locally built items are final.
        if (crate == null) {
            return items;
        }

        CrateRewardWinItemsEvent itemsEvent = new CrateRewardWinItemsEvent(crate, reward, player, items);
        Bukkit.getPluginManager().callEvent(itemsEvent);
        List<ItemStack> eventItems = itemsEvent.getWinItems();
        // A listener that sets a null or empty list removes all win items.
        if (eventItems == null || eventItems.isEmpty()) {
            return new ArrayList<>();
        }

        // The event's items are cloned again, so later in-place lore edits do not change objects a
        // listener may still hold.
        return eventItems.stream()
                .filter(Objects::nonNull)
                .map(ItemStack::clone)
                .collect(Collectors.toCollection(ArrayList::new));
    }
    
    /**
     * Parses and replaces placeholders in the lore of an {@link ItemStack} using the given {@code reward}
     * and {@code player} context. This modifies the provided {@code item} in-place by editing its item meta,
     * and only applies changes if at least one placeholder is actually present in the lore.
     *
     * @param reward the reward providing dynamic placeholder values
     * @param player the player to which placeholders are resolved (e.g., for player-specific data)
     * @param item   the item whose lore may contain placeholders that will be replaced
     */
    private static void setLorePlaceholders(BaseReward reward, Player player, ItemStack item) {
        // Items without meta or lore need no work.
        if (!item.hasItemMeta() || !item.getItemMeta().hasLore()) return;

        // The tokens come from the reward's placeholder context with the player as viewer;
        // %player% is then added, or overwritten if already present, with the player's name.
        Map<String, String> tokens = Placeholder.context(reward).with("viewer", player).resolvedTokens();
        tokens.put("%player%", player.getName());

        // The item meta is only rewritten when at least one token actually appears in some lore
        // line.
        if (!containsAnyToken(item.getItemMeta().getLore(), tokens.keySet())) return;

        RItemStack rItem = RItemStack.of(item).replaceLoreTokens(tokens);
        // The replaced meta is copied back onto the same ItemStack, which is how the change
        // happens in place.
        item.setItemMeta(rItem.bukkit().getItemMeta());
    }

    private static boolean containsAnyToken(List<String> lore, Set<String> tokens) {
        // Null lore and null lines count as no match; the scan stops at the first line containing
        // any token.
        if (lore == null) return false;
        for (String line : lore) {
            if (line == null) continue;
            for (String token : tokens) {
                if (line.contains(token)) return true;
            }
        }
        return false;
    }

    /**
     * Builds an empty reward that can be used for default values.
     *
     * @return The reward created.
     */
    public static CustomReward buildEmpty() {
        // Each factory call post-increments the shared static CustomReward.ID_COUNTER, so two
        // calls starting at 7 yield identifiers reward_7 and reward_8. This variant has an AIR
        // display item and no win items.
        return new CustomReward(
                true, false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.from(Material.AIR),
                new ArrayList<>(),
                100.0,
                false, false, false,
                new ArrayList<>(),
                -1, -1, 0L, 0L, 0L, 0L, -1, 1,
                new ArrayList<>(),
                new CustomAlternativeReward(
                        false,
                        BaseItem.vanilla(Material.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>()
                )
        );
    }

    /**
     * Same layout as buildEmpty, but with a dirt display item and one dirt win item.
     */
    public static CustomReward buildDefault() {
        return new CustomReward(
                true, false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.vanilla(Material.DIRT, "&7Dirt"),
                Lists.<Item>newArrayList(BaseItem.from(Material.DIRT)),
                100.0,
                false, false, false,
                new ArrayList<>(),
                -1, -1, 0L, 0L, 0L, 0L, -1, 1,
                new ArrayList<>(),
                new CustomAlternativeReward(
                        false,
                        BaseItem.vanilla(Material.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>()
                )
        );
    }

    /**
     * Uses the given stack both as the display item and as the single win item.
     */
    public static CustomReward buildDefault(ItemStack itemStack) {
        return new CustomReward(
                true, false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.from(itemStack),
                Lists.<Item>newArrayList(BaseItem.from(itemStack)),
                100.0,
                false, false, false,
                new ArrayList<>(),
                -1, -1, 0L, 0L, 0L, 0L, -1, 1,
                new ArrayList<>(),
                new CustomAlternativeReward(
                        false,
                        BaseItem.vanilla(Material.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>()
                )
        );
    }

    /**
     * The rewards of the crate type the player can win now. A reward over its player or global win
     * limit, still in a win-limit cooldown, or restricted for the player is replaced by its
     * alternative when that is enabled, and left out otherwise. A win limit whose cooldown has
     * passed starts counting again from 0. Random crates leave out rewards without weight.
     */
    public static List<? extends BaseReward> getWinnableRewards(CrateType type, Player player) {
        // The cached player data is read and also changed here, since expired win counters are
        // reset on it.
        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);

        List<BaseReward> availableRewards = new ArrayList<>();

        for (CustomReward reward : type.getAvailableRewards()) {
            if (!reward.isValid()) continue;
            // In RANDOM mode a reward with weight zero or below is skipped outright, with no
            // alternative offered.
            if (type.getRewardsMode() == RewardsMode.RANDOM && reward.getWeight() <= 0) continue;
            // A limit of exactly 0 drops the reward and its alternative entirely; negative limits
            // mean unlimited, as canWin shows.
            if (reward.getWinLimits() == 0 || reward.getGlobalWinLimit() == 0) continue;

            long now = System.currentTimeMillis();
            // A cooldown counts as passed when it is not positive, or when at least cooldown x 1000
            // ms have elapsed since the last win.
            boolean winLimitCooldownPassed = reward.getWinLimitCooldown() <= 0 || now - playerData.getRewardCooldown(reward.getIdentifier()) >= reward.getWinLimitCooldown() * 1000L;
            // Example: a global cooldown of 60 needs 60000 ms since the tracker's last win; with
            // the last win at 1000 ms, it counts as passed from 61000 ms onward.
            boolean globalWinLimitCooldownPassed = reward.getGlobalWinLimitCooldown() <= 0 || now - Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(type.getIdentifier(), reward.getIdentifier()) >= reward.getGlobalWinLimitCooldown() * 1000L;
            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
            int globalWinCount = Crates.getGlobalRewardStatsTracker().getWinAmount(type.getIdentifier(), reward.getIdentifier());

            // Reset win amount if cooldown has passed
            if (reward.getWinLimitCooldown() > 0 && winLimitCooldownPassed && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) {
                // The count is reset only once the limit has been reached and the cooldown has
                // passed. Example: limit 3, 3 wins, cooldown over, so the count goes back to 0 and
                // the reward becomes winnable again.
                playerData.resetRewardWinAmount(reward.getIdentifier());
                winAmount = 0;
            }
            if (reward.getGlobalWinLimitCooldown() > 0 && globalWinLimitCooldownPassed && reward.getGlobalWinLimit() > 0 && globalWinCount >= reward.getGlobalWinLimit()) {
                // The same reset for the global count, which is stored in the global stats tracker
                // rather than in the player data.
                Crates.getGlobalRewardStatsTracker().resetWinAmount(type.getIdentifier(), reward.getIdentifier());
                globalWinCount = 0;
            }

            // Both cooldowns must have passed even when the win count is still below its limit, so
            // a reward in cooldown cannot be won at all.
            boolean canWin = (reward.getWinLimits() < 0 || winAmount < reward.getWinLimits()) &&
                    (reward.getGlobalWinLimit() < 0 || globalWinCount < reward.getGlobalWinLimit()) &&
                    winLimitCooldownPassed &&
                    globalWinLimitCooldownPassed;

            // The restriction check only decides between the reward and its alternative; a
            // restricted reward without an enabled alternative is left out.
            if (canWin && !reward.isRestricted(player)) {
                availableRewards.add(wrap(reward));
            } else if (reward.getAlternative().isEnabled()) {
                CustomAlternativeReward alternative = reward.getAlternative();
                // The alternative takes the original identifier plus "_alternative" and the
                // original weight and message type. A virtual alternative has no win items, so it
                // only runs commands. It is marked true where wrap passes false, and no max item
                // or command amounts are given.
                availableRewards.add(new WrappedReward(
                        reward.getIdentifier() + "_alternative",
                        alternative.getItem(),
                        alternative.isVirtual() ? new ArrayList<>() : Lists.newArrayList(alternative.getItem()),
                        alternative.getWinCommands(),
                        reward.getWeight(),
                        alternative.isBroadcast(),
                        alternative.isSharePlayersOnline(),
                        alternative.isAllowWinMessage(),
                        reward.getRewardMessageType(),
                        true
                ));
            }
        }

        // Rewards that fail every check and have no enabled alternative are simply absent from the
        // list.
        return availableRewards;
    }

    public static WrappedReward wrap(Reward reward) {
        // Rewards that are not CustomReward default to the CHAT message type; the max win item and
        // command amounts are carried over.
        return new WrappedReward(
                reward.getIdentifier(),
                reward.getDisplayItem(),
                reward.getWinItems(),
                reward.getWinCommands(),
                reward.getWeight(),
                reward.isBroadcast(),
                reward.isSharePlayersOnline(),
                reward.isAllowWinMessage(),
                reward instanceof CustomReward ? ((CustomReward) reward).getRewardMessageType() : RewardMessageType.CHAT,
                false,
                reward.getMaxWinItemAmount(),
                reward.getMaxWinCommandAmount()
        );
    }

    public static double calculateChance(BaseReward reward, List<? extends BaseReward> rewards, Player viewer) {
        PipelineContext<BaseReward> context = PipelineContext.of(reward)
                .put("availableRewards", rewards)
                .put("viewer", viewer);
        // The chance comes from whatever pipeline is registered for reward chances, fed with the
        // reward, the list of available rewards and the viewer.
        return PipelineRegistry.calculate(BaseReward.class, PipelineRegistry.getRewardChanceTargetId(), context);
    }
}
