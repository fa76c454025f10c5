/*
 * Answers PlaceholderAPI requests for the "phoenixcrates" identifier by testing the parameter text
 * against a series of prefixes and running the first branch that matches. Branches read crate
 * types and keys from the plugin's managers, per-player counters from cached player data, and
 * global reward statistics. They format counts, "won/limit" pairs or remaining times. Null is
 * returned for a missing player, an unknown prefix, a malformed suffix or an unresolved crate or
 * reward, while "N/A" mostly marks uncached data or a feature that does not apply.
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

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceholdersExpansion extends PlaceholderExpansion {

    private final PhoenixCrates plugin;

    public PlaceholdersExpansion(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getAuthor() {
        return "PhoenixCrates";
    }

    @Override
    public String getIdentifier() {
        return "phoenixcrates";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return null;

        // Counts key items in the online player's inventory that belong to the crate's enabled
        // linked keys; an offline player reads "0" once the crate resolves.
        if (params.startsWith("physicalkeys")) {
            // The identifier is everything after the first underscore, so "physicalkeys_vote"
            // looks up "vote" and an identifier may itself contain underscores; a missing or
            // trailing underscore yields null.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) return null;

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            if (!player.isOnline())
                return "0";

            Player onlinePlayer = player.getPlayer();
            int count = 0;

            for (ItemStack item : onlinePlayer.getInventory().getContents()) {
                if (item == null || !KeyFacade.getKeysMaterial().contains(item.getType())) continue;

                String extractedType = KeyFacade.extractKey(item);
                // A stack's amount is added once for each linked, enabled key identifier its
                // extracted key matches.
                for (String keyIdentifier : crateType.getLinkedKeysIds()) {
                    if (!keyIdentifier.equalsIgnoreCase(extractedType)) continue;

                    Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);
                    if (key == null || !key.isEnabled()) continue;

                    count += item.getAmount();
                }
            }

            return String.valueOf(count);
        } else if (params.startsWith("keys")) {
            // Totals one key: stored virtual keys plus matching inventory stacks when the player
            // is online; an unknown or disabled key reads "0" before player data is checked.
            int seperatorIndex = params.indexOf("_");
            if (seperatorIndex == -1 || seperatorIndex >= params.length() - 1) return null;

            String keyIdentifier = params.substring(seperatorIndex + 1);
            Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);
            if (key == null || !key.isEnabled()) return "0";

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            // A null from getPlayerIfCached is shown as "N/A" rather than as a count.
            if (data == null) return "N/A";

            int count = data.getVirtualKeys(keyIdentifier);
            if (player.isOnline()) {
                Player onlinePlayer = player.getPlayer();

                for (ItemStack item : onlinePlayer.getInventory().getContents()) {
                    if (item == null || !KeyFacade.getKeysMaterial().contains(item.getType())) continue;

                    String extractedType = KeyFacade.extractKey(item);
                    if (!keyIdentifier.equalsIgnoreCase(extractedType)) continue;

                    count += item.getAmount();
                }
            }

            return String.valueOf(count);
        } else if (params.startsWith("virtualkeys")) {
            // Sums only stored virtual keys across the crate's enabled linked keys, so unlike
            // physicalkeys it also answers for offline players with cached data.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) return null;

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) return "N/A";

            int virtualKeys = 0;

            for (String keyIdentifier : crateType.getLinkedKeysIds()) {
                Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);
                if (key == null || !key.isEnabled()) continue;

                virtualKeys += data.getVirtualKeys(keyIdentifier);
            }

            return String.valueOf(virtualKeys);
        } else if (params.startsWith("cooldown")
                && !params.startsWith("cooldownGlobalWin_")
                && !params.startsWith("cooldownWinLimit_")) {
            // Reached only for plain "cooldown_<crate>", because the two reward cooldown prefixes
            // that also begin with "cooldown" are excluded above and handled by later branches.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) return null;

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) return "N/A";

            // The end of the cooldown is the stored timestamp plus the configured seconds plus one
            // extra second, in milliseconds. Example: a 10 s cooldown stored at T ends at T +
            // 11000, so at T + 4000 there are 7000 ms left and 7 seconds get formatted.
            long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + (crateType.getOpenCooldownSeconds() + 1) * 1000;
            long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());
            if (leftMillis == 0) return "0s";

            int seconds = (int) (leftMillis / 1000.0);
            // Less than a full second left also reads "0s" instead of formatting zero.
            if (seconds == 0) return "0s";

            return TimeUtil.formatSecondsShort(seconds);
        } else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            // With no crate suffix, sums the opened counts of every stored crate identifier that
            // still resolves to a loaded crate type, skipping entries for crates that no longer
            // exist.
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) return "N/A";

                return String.valueOf(data.getOpenedCratesAmount().entrySet().stream()
                    .filter(entry -> plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) != null)
                    .map(Map.Entry::getValue)
                    .mapToInt(Integer::intValue)
                    .sum()
                );
            }

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) return "N/A";

            // The map is read with the identifier as typed in the placeholder, and a crate never
            // opened reads 0.
            return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
        } else if (params.startsWith("rerolls_available")) {
            // Needs the player online, because reroll groups are granted by permission.
            if (!player.isOnline()) {
                return "N/A";
            }

            int firstSeparatorIndex = params.indexOf("_");
            // The prefix itself contains an underscore, so the crate identifier starts after the
            // second one; for example, "rerolls_available_gold" gives "gold".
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
            // Adds the free rolls to the single largest reroll count among groups the player has
            // permission for, not their sum; free 1 with permitted groups of 2 and 5 gives 6.
            if (rerolling.isEnabled()) {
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
            // Rerolls stored for the player are added even when crate rerolling is disabled.
            rerollsAvailable += data.getCrateRerolls(cratesIdentifier);
            return String.valueOf(rerollsAvailable);
        } else if (params.startsWith("guaranteed_amount_")) {
            // The whole suffix after the fixed prefix is the crate identifier, and a disabled
            // guaranteed reward type reads "N/A".
            String cratesIdentifier = params.substring("guaranteed_amount_".length());
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(cratesIdentifier);
            if (crateType == null || crateType.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED)
                return "N/A";
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            int remaining = GuaranteedRewardCalculator.getMinRemaining(crateType, data.getOpenedCratesAmount(cratesIdentifier));
            // Integer.MAX_VALUE from the calculator means there is no guarantee within reach, and
            // it is shown as "N/A".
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
            // Prefers the display name of the reward's display item and falls back to the reward
            // identifier.
            return closest.getDisplayItem() != null ? closest.getDisplayItem().getDisplayName() : closest.getIdentifier();
        } else if (params.startsWith("winLimit_")) {
            // resolve turns the suffix into a crate and reward pair; a null result means nothing
            // matched, and the placeholder then yields null.
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("winLimit_".length()));
            if (match == null)
                return null;
            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null)
                return "N/A";
            int winAmount = data.getRewardWinAmount(match.reward.getIdentifier());
            // A negative limit means unlimited and is shown as "∞", giving for example "3/∞";
            // otherwise the result looks like "3/5".
            String winLimit = match.reward.getWinLimits() < 0 ? "∞" : String.valueOf(match.reward.getWinLimits());
            return winAmount + "/" + winLimit;
        } else if (params.startsWith("globalWinLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("globalWinLimit_".length()));
            if (match == null)
                return null;
            // Global counts come from the shared tracker keyed by crate and reward, so this branch
            // needs no player data.
            int globalWinAmount = Crates.getCratesManager().getGlobalRewardStatsTracker()
                    .getWinAmount(match.crateType.getIdentifier(), match.reward.getIdentifier());
            String globalLimit = match.reward.getGlobalWinLimit() < 0 ? "∞" : String.valueOf(match.reward.getGlobalWinLimit());
            return globalWinAmount + "/" + globalLimit;
        } else if (params.startsWith("rewardTimeLimit_")) {
            CrateRewardMatch match = CrateRewardMatch.resolve(plugin, params.substring("rewardTimeLimit_".length()));
            if (match == null)
                return null;
            long expiry = match.reward.getTimeLimitedExpiry();
            // An expiry of zero or less marks a reward without a time limit.
            if (expiry <= 0) {
                return "N/A";
            }
            long remaining = Math.max(0, expiry - System.currentTimeMillis());
            if (remaining == 0) {
                return "0s";
            }
            // Remaining milliseconds are truncated to whole seconds before formatting.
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
            // Remaining time is the cooldown in milliseconds minus the time since the last global
            // win, clamped at zero; a 60 s cooldown with a win 45 s ago leaves 15000 ms, which is
            // formatted as 15 seconds.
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
            // Same computation as the global cooldown, but measured from the player's own stored
            // cooldown timestamp for this reward.
            long remaining = Math.max(0, (match.reward.getWinLimitCooldown() * 1000)
                    - (System.currentTimeMillis() - data.getRewardCooldown(match.reward.getIdentifier())));
            if (remaining == 0) {
                return "0s";
            }
            return TimeUtil.formatSecondsShort((int) (remaining / 1000L));
        }

        // Any parameter that matches no prefix yields null.
        return null;
    }
}
