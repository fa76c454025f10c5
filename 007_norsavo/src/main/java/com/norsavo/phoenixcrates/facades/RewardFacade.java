package com.norsavo.phoenixcrates.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardWinItemsEvent;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ListUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class RewardFacade {

    /**
     * Give reward to player with default wining item/s and commands.
     * @param reward Reward definition to resolve and deliver.
     * @param player Player receiving the reward.
     */
    public static void giveReward(BaseReward reward, Player player) {
        giveReward(null, reward, player);
    }

    /**
     * Give reward to player with crate context and event override of the win items.
     * @param crate Crate context used by crate-specific reward events.
     * @param reward Reward definition to resolve and deliver.
     * @param player Player receiving the reward.
     */
    public static void giveReward(@Nullable CrateInstance crate, BaseReward reward, Player player) {
        // Runs on the player's scheduler. Items go first, then commands.
        Crates.getScheduler().execute(player, () -> {
            // The list is cut down to the reward's maximum item amount after event overrides have
            // been applied.
            List<ItemStack> items = ListUtil.cap(buildWinItems(crate, reward, player), reward.getMaxWinItemAmount());
            if (!items.isEmpty()) {
                for (ItemStack item : items) {
                    // Placeholders are applied again here because event listeners may have added
                    // or replaced items after the first pass.
                    setLorePlaceholders(reward, player, item);
                }

                PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(
                        playerData,
                        player,
                        items,
                        ItemDeliverySource.REWARD_GRANT
                );
                if (result.hasDroppedItems()) {
                    Translations.send(player, Translations.t("editor.errors.inventory-full-reward"));
                }
            }

            List<String> commands = ListUtil.cap(new ArrayList<>(reward.getWinCommands()), reward.getMaxWinCommandAmount());
            for (String rawCommand : commands) {
                // A leading "*" means the command runs as the player, and the "*" is removed.
                // Other commands run from the console.
                boolean asPlayer = rawCommand.startsWith("*");
                // %player% is replaced before the placeholder pass, so the name is already literal
                // text when the other placeholders are resolved.
                String command = (asPlayer ? rawCommand.substring(1) : rawCommand)
                        .replace("%player%", player.getName());
                String parsed = Placeholders.setPlaceholders(command, player);

                // Each command is dispatched in its own scheduled task rather than inline.
                Crates.getScheduler().execute(() -> Bukkit.dispatchCommand(asPlayer ? player : Bukkit.getConsoleSender(), parsed));
            }
        });
    }

    /**
     * Build item payload for a reward using the same resolution and event flow as actual win delivery.
     * @param crate Crate context used by crate-specific reward events.
     * @param reward Reward configuration providing default win items.
     * @param player Player used for placeholder resolution.
     * @return Ready-to-apply win items.
     */
    public static List<ItemStack> buildWinItems(@Nullable CrateInstance crate, BaseReward reward, Player player) {
        // Templates are built and cloned, so applying placeholders never changes the reward's
        // stored items.
        List<ItemStack> items = reward.getWinItems().stream()
                .filter(Objects::nonNull)
                .map(Item::build)
                .map(ItemStack::clone)
                .collect(Collectors.toCollection(ArrayList::new));

        for (ItemStack item : items) {
            setLorePlaceholders(reward, player, item);
        }

        // Without a crate no event is fired, and the default items are returned as they are.
        if (crate == null) {
            return items;
        }

        CrateRewardWinItemsEvent itemsEvent = new CrateRewardWinItemsEvent(crate, reward, player, items);
        Bukkit.getPluginManager().callEvent(itemsEvent);

        List<ItemStack> eventItems = itemsEvent.getWinItems();
        // A listener that sets the list to null or empty gives no items at all.
        if (eventItems == null || eventItems.isEmpty()) {
            return new ArrayList<>();
        }

        // Event items are cloned again, so later edits do not reach lists that listeners still
        // hold.
        return eventItems.stream()
                .filter(Objects::nonNull)
                .map(ItemStack::clone)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Replaces reward and viewer tokens plus %player% in the item's lore, in place. Items without
     * lore, or whose lore has no token, are left untouched, so their meta is not rebuilt.
     */
    private static void setLorePlaceholders(BaseReward reward, Player player, ItemStack item) {
        if (!item.hasItemMeta() || !item.getItemMeta().hasLore()) {
            return;
        }

        Map<String, String> tokens = Placeholder.context(reward).with("viewer", player).resolvedTokens();
        tokens.put("%player%", player.getName());

        if (!containsAnyToken(item.getItemMeta().getLore(), tokens.keySet())) {
            return;
        }

        RItemStack rItem = RItemStack.of(item).replaceLoreTokens(tokens);
        item.setItemMeta(rItem.bukkit().getItemMeta());
    }

    /**
     * Null lore and null lines count as having no token.
     */
    private static boolean containsAnyToken(List<String> lore, Set<String> tokens) {
        if (lore == null) {
            return false;
        }

        for (String line : lore) {
            if (line == null) {
                continue;
            }

            for (String token : tokens) {
                if (line.contains(token)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Build an empty custom reward model.
     * @return Empty custom reward.
     */
    public static CustomReward buildEmpty() {
        // Each call takes the next ID_COUNTER value, so every new reward gets a distinct
        // "reward_N" ID during this run. The reward starts with an AIR display item and no win
        // items.
        return new CustomReward(
                true,
                false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.from(XMaterial.AIR),
                new ArrayList<>(),
                100.0,
                false,
                false,
                false,
                new ArrayList<>(),
                -1,
                -1,
                0L,
                0L,
                0L,
                0L,
                -1,
                1,
                new ArrayList<>(),
                new CustomAlternativeReward(false,
                        BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>())
        );
    }

    /**
     * Build the default dirt reward model.
     * @return Default custom reward.
     */
    public static CustomReward buildDefault() {
        return new CustomReward(
                true,
                false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.vanilla(XMaterial.DIRT, "&7Dirt"),
                Lists.<Item>newArrayList(BaseItem.from(XMaterial.DIRT)),
                100.0,
                false,
                false,
                false,
                new ArrayList<>(),
                -1,
                -1,
                0L,
                0L,
                0L,
                0L,
                -1,
                1,
                new ArrayList<>(),
                new CustomAlternativeReward(false,
                        BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>())
        );
    }

    /**
     * Build an editable custom reward seeded from a concrete item.
     * @param itemStack Item used as both display item and default win item.
     * @return Custom reward initialized from the item payload.
     */
    public static CustomReward buildDefault(ItemStack itemStack) {
        return new CustomReward(
                true,
                false,
                "reward_" + CustomReward.ID_COUNTER++,
                BaseItem.from(itemStack),
                Lists.<Item>newArrayList(BaseItem.from(itemStack)),
                100.0,
                false,
                false,
                false,
                new ArrayList<>(),
                -1,
                -1,
                0L,
                0L,
                0L,
                0L,
                -1,
                1,
                new ArrayList<>(),
                new CustomAlternativeReward(false,
                        BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
                        false,
                        false,
                        true,
                        false,
                        new ArrayList<>())
        );
    }

    /**
     * Wrap any reward implementation in the lightweight wrapped-reward model.
     * @param reward Source reward implementation.
     * @return Wrapped reward snapshot.
     */
    public static WrappedReward wrap(Reward reward) {
        // Rewards other than CustomReward fall back to the CHAT message type.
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

    /**
     * Calculate the effective reward chance using the shared reward-chance pipeline target.
     * @param reward Reward being evaluated.
     * @param rewards Candidate rewards in the surrounding crate pool.
     * @param viewer Player used as calculation context.
     * @return Effective chance after pipeline contributions are applied.
     */
    public static double calculateChance(BaseReward reward, List<? extends BaseReward> rewards, Player viewer) {
        // The pipeline reads the surrounding pool under "availableRewards" and the player under
        // "viewer".
        PipelineContext<BaseReward> context = PipelineContext.of(reward)
                .put("availableRewards", rewards)
                .put("viewer", viewer);
        return PipelineRegistry.calculate(
                BaseReward.class,
                PipelineRegistry.getRewardChanceTargetId(),
                context
        );
    }
}
