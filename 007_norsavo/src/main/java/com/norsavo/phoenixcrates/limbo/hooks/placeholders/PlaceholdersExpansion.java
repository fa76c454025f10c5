/*
 * Resolves placeholder requests by matching the parameter string against a chain of prefixes, each
 * branch parsing a crate, key or reward identifier out of the rest of the string. Branches read
 * per-player counters from cached PlayerData, crate and reward settings from the crates manager,
 * and server-wide win stats from the global tracker. Unknown identifiers or malformed parameters
 * give null, while a missing cache entry or an inapplicable feature gives "N/A".
 */
package com.norsavo.phoenixcrates.limbo.hooks.placeholders;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.rerolling.CrateRerolling;
import com.norsavo.phoenixcrates.managers.crates.rerolling.RerollGroup;
import com.norsavo.phoenixcrates.managers.crates.rewards.GuaranteedRewardCalculator;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;

import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceholdersExpansion implements PlaceholderRequester {

    private final PhoenixCrates plugin;

    public PlaceholdersExpansion(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Every branch needs a player, even those that only read server-wide data.
        if (player == null)
            return null;


        if (params.startsWith("keys")) {
            // The identifier is everything after the first underscore, so "keys_daily_gold" yields
            // "daily_gold"; a bare "keys" or a trailing "keys_" returns null.
            int seperatorIndex = params.indexOf("_");
            if (seperatorIndex == -1 || seperatorIndex >= params.length() - 1)
                return null;
            String identifier = params.substring(seperatorIndex + 1);
            Key key = plugin.getKeysManager().getKeyByIdentifier(identifier);
            if (key == null || !key.isEnabled())
                return "0";
            // Branches return "N/A" when no cached data is returned, so an unloaded player shows
            // that text rather than a wrong count.
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) {
                return "N/A";
            }
            // Virtual keys are looked up with the exact identifier, while physical key items below
            // match it ignoring case; for 3 virtual keys and stacks of 2 and 1, the result is "6".
            int count = data.getVirtualKeys(identifier);
            if (player.isOnline()) {
                Player online = player.getPlayer();
                for (ItemStack item : online.getInventory().getContents()) {
                    if (item != null && KeyFacade.getKeysMaterial().contains(item.getType())) {
                        String extractedType = KeyFacade.extractKey(item);
                        if (identifier.equalsIgnoreCase(extractedType)) {
                            count += item.getAmount();
                        }
                    }
                }
            }
            return String.valueOf(count);
        } else if (params.startsWith("cooldown")
                && !params.startsWith("cooldownGlobalWin_")
                && !params.startsWith("cooldownWinLimit_")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1)
                return null;
            String cratesIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null)
                return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            // The stored value is the last open time; adding (cooldown + 1) seconds gives the end,
            // so a 60 second cooldown opened at T ends at T + 61000 ms.
            long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + ((crateType.getOpenCooldownSeconds() + 1) * 1000);
            long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());
            if (leftMillis == 0) {
                return "0s";
            }

            // Remaining time is truncated to whole seconds, so 999 ms left shows "0s" and 61500 ms
            // is formatted as 61 seconds.
            int seconds = (int) (leftMillis / 1000D);
            if (seconds == 0) {
                return "0s";
            }

            return TimeUtil.formatSecondsShort(seconds);
        } else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                // Without a crate identifier the total sums only entries whose crate is still
                // registered, so counts {a: 3, removed: 5} with only "a" registered give "3".
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null)
                    return "N/A";
                return String.valueOf(
                        data.getOpenedCratesAmount().entrySet().stream()
                                .filter(entry -> plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) != null)
                                .map(Map.Entry::getValue)
                                .mapToInt(Integer::intValue).sum()
                );
            }


            String cratesIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null)
                return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            // The crate must exist, but the count is read with the identifier as typed and
            // defaults to 0 when the player never opened it.
            return String.valueOf(data.getOpenedCratesAmount().getOrDefault(cratesIdentifier, 0));
        } else if (params.startsWith("rerolls_available")) {
            // Online is required because reroll groups are granted by permission checks on the
            // live player.
            if (!player.isOnline()) {
                return "N/A";
            }

            int firstSeparatorIndex = params.indexOf("_");
            // The identifier starts after the second underscore, so "rerolls_available_vote"
            // yields "vote"; a missing second underscore gives -1 and returns null.
            int secondSeparatorIndex = params.indexOf("_", firstSeparatorIndex + 1);
            if (secondSeparatorIndex == -1 || secondSeparatorIndex >= params.length() - 1)
                return null;
            String cratesIdentifier = params.substring(secondSeparatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null)
                return null;

            CrateRerolling rerolling = crateType.getRerolling();
            Player online = player.getPlayer();

            int rerollsAvailable = 0;
            if (rerolling.isEnabled()) {
                // Free rolls are added to the single largest group bonus the player holds, not the
                // sum; free 1 with groups of 2 and 5 both granted gives 6.
                rerollsAvailable = rerolling.getFreeRolls()
                        + rerolling.getGroups().stream()
                        .filter(group -> online.hasPermission(group.getPermission()))
                        .mapToInt(RerollGroup::getRerolls)
                        .max()
                        .orElse(0);
            }

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            // Stored per-player rerolls are added even when rerolling is disabled for the crate.
            rerollsAvailable += data.getCrateRerolls(cratesIdentifier);
            return String.valueOf(rerollsAvailable);
        } else if (params.startsWith("guaranteed_amount_")) {
            // These reward branches take the identifier after a fixed prefix and answer "N/A" for
            // an unknown crate or one whose guaranteed reward type is DISABLED.
            String cratesIdentifier = params.substring("guaranteed_amount_".length());
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null || crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED)
                return "N/A";
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            int remaining = GuaranteedRewardCalculator.getMinRemaining(crateType, data.getOpenedCratesAmount(cratesIdentifier));
            // Integer.MAX_VALUE from the calculator is treated as no pending guaranteed reward and
            // shown as "N/A".
            return remaining == Integer.MAX_VALUE ? "N/A" : String.valueOf(remaining);
        } else if (params.startsWith("guaranteed_reward_")) {
            String cratesIdentifier = params.substring("guaranteed_reward_".length());
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null || crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED)
                return "N/A";
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            CustomReward closest = GuaranteedRewardCalculator.getClosestReward(crateType, data.getOpenedCratesAmount(cratesIdentifier));
            if (closest == null)
                return "N/A";
            // Falls back to the reward identifier when the reward has no display item.
            return closest.getDisplayItem() != null ? closest.getDisplayItem().getDisplayName() : closest.getIdentifier();
        } else if (params.startsWith("winLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("winLimit_".length()));
            if (match == null)
                return null;
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            int winAmount = data.getRewardWinAmount(match.reward.getIdentifier());
            // A negative limit counts as unlimited, so 2 wins of limit 5 give "2/5" and a limit of
            // -1 gives "2/∞".
            String winLimit = match.reward.getWinLimits() < 0 ? "∞" : String.valueOf(match.reward.getWinLimits());
            return winAmount + "/" + winLimit;
        } else if (params.startsWith("globalWinLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("globalWinLimit_".length()));
            if (match == null)
                return null;
            // Global counts come from the shared tracker keyed by crate and reward, so this branch
            // needs no cached player data.
            int globalWinAmount = Crates.getCratesManager().getGlobalRewardStatsTracker()
                    .getWinAmount(match.crateType.getIdentifier(), match.reward.getIdentifier());
            String globalLimit = match.reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(match.reward.getGlobalWinLimit());
            return globalWinAmount + "/" + globalLimit;
        } else if (params.startsWith("rewardTimeLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("rewardTimeLimit_".length()));
            if (match == null)
                return null;
            // The expiry is an absolute millisecond timestamp; zero or less means the reward has
            // no time limit.
            long expiry = match.reward.getTimeLimitedExpiry();
            if (expiry <= 0) {
                return "N/A";
            }
            long remaining = Math.max(0, expiry - System.currentTimeMillis());
            if (remaining == 0) {
                return "0s";
            }
            return TimeUtil.formatSecondsShort((int) (remaining / 1000L));
        } else if (params.startsWith("cooldownGlobalWin_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("cooldownGlobalWin_".length()));
            if (match == null)
                return null;
            if (match.reward.getGlobalWinLimitCooldown() <= 0) {
                return "N/A";
            }
            long lastGlobalWin = Crates.getCratesManager().getGlobalRewardStatsTracker()
                    .getLastWinTimestamp(match.crateType.getIdentifier(), match.reward.getIdentifier());
            // Remaining is cooldown minus time since the last global win; a 300 second cooldown
            // with the last win 120 seconds ago leaves 180000 ms, shown as 180 seconds.
            long remaining = Math.max(0, (match.reward.getGlobalWinLimitCooldown() * 1000) - (System.currentTimeMillis() - lastGlobalWin));
            if (remaining == 0) {
                return "0s";
            }
            return TimeUtil.formatSecondsShort((int) (remaining / 1000L));
        } else if (params.startsWith("cooldownWinLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("cooldownWinLimit_".length()));
            if (match == null)
                return null;
            if (match.reward.getWinLimitCooldown() <= 0) {
                return "N/A";
            }
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            long remaining = Math.max(0, (match.reward.getWinLimitCooldown() * 1000)
                    - (System.currentTimeMillis() - data.getRewardCooldown(match.reward.getIdentifier())));
            if (remaining == 0) {
                return "0s";
            }
            return TimeUtil.formatSecondsShort((int) (remaining / 1000L));
        }
        // Parameters that match no prefix return null.
        return null;
    }
}
