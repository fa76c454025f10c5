/*
 * Defines one crate reward whose settings load into the fields marked as config fields, with
 * defaults for anything left unset. Whether a player can get it depends on blacklist and required
 * permissions plus per-player and per-crate-type global win limits, and each limit can be lifted
 * by a cooldown. On the LITE edition, cooldowns, online sharing and max-win amounts are forced
 * back to their off values. Item and command weights are stored as sparse lists that run parallel
 * to winItems and winCommands by index, where a missing, null or trailing entry counts as the
 * maximum weight of 100.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CustomReward extends Configuration implements Reward, Cloneable {

    @ConfigField
    private boolean enabled = true;
    protected boolean registered = true;
    @ConfigField
    protected String identifier = "reward_" + ID_COUNTER++;
    @ConfigField(path = "display-item", legacyPaths = "item")
    protected BaseItem displayItem = BaseItem.vanilla(Material.DIAMOND_PICKAXE, "&aReward Example");
    @ConfigField(legacyPaths = "items")
    protected List<Item> winItems = new ArrayList<>();
    @ConfigField(legacyPaths = "commands")
    protected List<String> winCommands = new ArrayList<>();
    @ConfigField
    protected boolean broadcast = false;
    @ConfigField(legacyPaths = "percentage")
    protected double weight = 100;
    @ConfigField
    protected int winLimits = -1;
    @ConfigField(path = "global-win-limit")
    protected int globalWinLimit = -1;
    @ConfigField(path = "cooldowns.win-limit-cooldown")
    protected long winLimitCooldown = 0L;
    @ConfigField(path = "cooldowns.global-win-limit-cooldown")
    protected long globalWinLimitCooldown = 0L;
    @ConfigField(path = "cooldowns.time-limited-cooldown")
    protected long timeLimitedCooldown = 0L;
    @ConfigField(path = "cooldowns.time-limited-expiry")
    protected long timeLimitedExpiry = 0L;
    @ConfigField
    protected int guaranteedWin = -1;
    @ConfigField
    protected int requiredKeys;
    @ConfigField(path = "allow-win-message")
    protected boolean allowWinMessage = true;
    @ConfigField(path = "notification-type")
    protected RewardMessageType rewardMessageType = RewardMessageType.CHAT;
    @ConfigField
    protected boolean sharePlayersOnline = false;
    @ConfigField(legacyPaths = "blacklist-permissions")
    protected List<String> restrictedPermissions = new ArrayList<>();
    @ConfigField(path = "required-permissions")
    protected List<String> requiredPermissions = new ArrayList<>();
    @ConfigField(path = "max-win.item-amount")
    protected int maxWinItemAmount = -1;
    @ConfigField(path = "max-win.command-amount")
    protected int maxWinCommandAmount = -1;
    @ConfigField(path = "max-win.item-weights")
    protected List<Number> winItemWeights = new ArrayList<>();
    @ConfigField(path = "max-win.command-weights")
    protected List<Number> winCommandWeights = new ArrayList<>();
    @ConfigField(path = "alternative-reward")
    protected CustomAlternativeReward alternative = new CustomAlternativeReward();
    @ConfigField(path = "win-actions", compact = true)
    protected List<String> winActions;

    /**
     * Seeded with the time the class loads and shared by every instance to build default
     * identifiers.
     */
    public static long ID_COUNTER = System.currentTimeMillis();

    /**
     * Both the upper bound for a single entry's weight and the value read for any entry with no
     * stored weight.
     */
    public static final double MAX_WIN_WEIGHT = 100d;

    /**
     * Fields not listed here, such as rewardMessageType, requiredPermissions, the max-win settings
     * and winActions, keep their field defaults; clone copies them in afterwards.
     */
    public CustomReward(boolean enabled, boolean registered, String identifier, BaseItem displayItem, List<Item> winItems, double weight, boolean broadcast, boolean allowWinMessage, boolean sharePlayersOnline, List<String> winCommands, int winLimits, int globalWinLimit, long winLimitCooldown, long globalWinLimitCooldown, long timeLimitedCooldown, long timeLimitedExpiry, int guaranteedWin, int requiredKeys, List<String> restrictedPermissions, CustomAlternativeReward alternative) {
        this.enabled = enabled;
        this.registered = registered;
        this.identifier = identifier;
        this.displayItem = displayItem;
        this.winItems = winItems;
        this.weight = weight;
        this.broadcast = broadcast;
        this.allowWinMessage = allowWinMessage;
        this.sharePlayersOnline = sharePlayersOnline;
        this.winCommands = winCommands;
        this.winLimits = winLimits;
        this.globalWinLimit = globalWinLimit;
        this.winLimitCooldown = winLimitCooldown;
        this.globalWinLimitCooldown = globalWinLimitCooldown;
        this.timeLimitedCooldown = timeLimitedCooldown;
        this.timeLimitedExpiry = timeLimitedExpiry;
        this.guaranteedWin = guaranteedWin;
        this.requiredKeys = requiredKeys;
        this.restrictedPermissions = restrictedPermissions;
        this.alternative = alternative;
    }

    @Override
    public BaseItem getDisplayItem() {
        // Returns null for a missing or AIR display item, so callers only need a null check.
        return displayItem != null && displayItem.getType() != Material.AIR ? displayItem : null;
    }

    @Override
    public int getRequiredKeys() {
        // A positive value from the rarity addon overrides the configured count. Otherwise the
        // count is raised to at least 1, so a requiredKeys of 0 gives 1 and a rarity value of 3
        // gives 3.
        Integer rarityKeys = InformationRegistry.getValue(this, Addons.RARITY_REQUIRED_KEYS, Integer.class);
        if (rarityKeys != null && rarityKeys > 0) {
            return rarityKeys;
        }
        return Math.max(this.requiredKeys, 1);
    }

    /**
     * A barrier item shown in place of a reward that has no usable display item or contents.
     */
    public static ItemStack INVALID_REWARD = ItemBuilder.of(Material.BARRIER).setDisplayName("§cInvalid Reward").setLore("§7This reward is invalid, make", "§7sure to check if display item or", "§7content items are set.").build();

    public void markRegistered() {
        registered = true;
    }

    public void unmarkRegistered() {
        registered = false;
    }

    public boolean isValid() {
        return isDisplayValid() && !RewardHealth.isBroken(this);
    }

    public boolean isBroken() {
        return RewardHealth.isBroken(this);
    }

    public boolean isDisplayValid() {
        return displayItem != null && displayItem.getType() != Material.AIR;
    }

    public boolean isTimeLimitedExpired() {
        // With an expiry of 1000 and a current time of 1000 or later, this returns true; an expiry
        // of 0 never expires.
        return timeLimitedExpiry > 0L && System.currentTimeMillis() >= timeLimitedExpiry;
    }

    @Override
    public CustomReward clone() {
        // The display item, win items and alternative reward are cloned, and the string lists are
        // copied, so editing the clone's lists leaves this reward unchanged.
        CustomReward clone = new CustomReward(enabled, registered, identifier, this.displayItem.clone(), this.winItems.stream().map(Item::clone).collect(Collectors.toList()), weight, broadcast, allowWinMessage, sharePlayersOnline, new ArrayList<>(winCommands), winLimits, globalWinLimit, winLimitCooldown, globalWinLimitCooldown, timeLimitedCooldown, timeLimitedExpiry, guaranteedWin, this.requiredKeys, new ArrayList<>(this.restrictedPermissions), this.alternative.clone());
        clone.rewardMessageType = rewardMessageType;
        clone.requiredPermissions = new ArrayList<>(requiredPermissions);
        clone.maxWinItemAmount = maxWinItemAmount;
        clone.maxWinCommandAmount = maxWinCommandAmount;
        clone.winItemWeights = winItemWeights == null ? new ArrayList<>() : new ArrayList<>(winItemWeights);
        clone.winCommandWeights = winCommandWeights == null ? new ArrayList<>() : new ArrayList<>(winCommandWeights);
        clone.winActions = winActions == null ? new ArrayList<>() : new ArrayList<>(winActions);
        copyLoadedModulesTo(clone);
        return clone;
    }

    public boolean isBlacklistRestricted(Player player) {
        // Operators are never blacklist-restricted, even if they hold a listed permission.
        return !player.isOp() && PlayerUtil.haveSomePermission(player, restrictedPermissions);
    }

    public boolean isRequiredPermissionMissing(Player player) {
        // An empty list imposes no requirement; otherwise holding any one listed permission is
        // enough.
        return !requiredPermissions.isEmpty() && requiredPermissions.stream().noneMatch(player::hasPermission);
    }

    @Override
    public boolean isRestricted(Player player) {
        return isBlacklistRestricted(player) || isRequiredPermissionMissing(player);
    }

    public boolean isWinLimitReached(Player player) {
        if (winLimits <= 0) {
            return false;
        }
        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
        long cooldown = getWinLimitCooldown();
        // Once the cooldown has passed since the player's recorded reward timestamp, the limit no
        // longer applies. For example, a cooldown of 60 allows another win 60000 ms after that
        // time, whatever the stored win count is.
        if (cooldown > 0L && System.currentTimeMillis() - playerData.getRewardCooldown(identifier) >= cooldown * 1000L) {
            return false;
        }
        // Reached when the stored win count is equal to or above the limit, so a limit of 3 blocks
        // the fourth win.
        return playerData.getRewardWinAmount(identifier) >= winLimits;
    }

    public boolean isGlobalWinLimitReached(String crateTypeIdentifier) {
        if (globalWinLimit <= 0) {
            return false;
        }
        GlobalRewardStatsTracker tracker = Crates.getGlobalRewardStatsTracker();
        long cooldown = getGlobalWinLimitCooldown();
        // Works like the per-player check, but uses the win timestamp and win count tracked for
        // this reward within the given crate type.
        if (cooldown > 0L && System.currentTimeMillis() - tracker.getLastWinTimestamp(crateTypeIdentifier, identifier) >= cooldown * 1000L) {
            return false;
        }
        return tracker.getWinAmount(crateTypeIdentifier, identifier) >= globalWinLimit;
    }

    public boolean isObtainedBy(Player player, String crateTypeIdentifier) {
        // Combines the blacklist check with both win limits; the required-permission check is not
        // part of this result.
        return isBlacklistRestricted(player) || isWinLimitReached(player) || isGlobalWinLimitReached(crateTypeIdentifier);
    }

    private static boolean isPremiumFeaturesLocked() {
        // True only on the LITE edition, where the getters below return 0 or -1 instead of the
        // configured values.
        return Crates.getPlugin().getEdition() == Edition.LITE;
    }

    @Override
    public boolean isSharePlayersOnline() {
        return !isPremiumFeaturesLocked() && sharePlayersOnline;
    }

    public long getWinLimitCooldown() {
        return isPremiumFeaturesLocked() ? 0L : winLimitCooldown;
    }

    public long getGlobalWinLimitCooldown() {
        return isPremiumFeaturesLocked() ? 0L : globalWinLimitCooldown;
    }

    @Override
    public int getMaxWinItemAmount() {
        return isPremiumFeaturesLocked() ? -1 : maxWinItemAmount;
    }

    @Override
    public int getMaxWinCommandAmount() {
        return isPremiumFeaturesLocked() ? -1 : maxWinCommandAmount;
    }

    @Override
    public double getWinItemWeight(int index) {
        return weightAt(winItemWeights, index);
    }

    @Override
    public double getWinCommandWeight(int index) {
        return weightAt(winCommandWeights, index);
    }

    public void setWinItemWeight(int index, double weight) {
        // Rebuilds the weight list to the current number of win items, so an index outside the
        // item list leaves the weights as they are.
        winItemWeights = withWeight(winItemWeights, winItems.size(), index, weight);
    }

    public void setWinCommandWeight(int index, double weight) {
        winCommandWeights = withWeight(winCommandWeights, winCommands.size(), index, weight);
    }

    public void removeWinItem(int index) {
        // Out-of-range indexes are ignored, so neither the item list nor the weight list changes.
        if (index < 0 || index >= winItems.size()) {
            return;
        }
        winItems.remove(index);
        // Removes the matching weight as well, so the weights of later items shift down and stay
        // aligned with their items.
        winItemWeights = withoutWeight(winItemWeights, index);
    }

    public void removeWinCommand(int index) {
        if (index < 0 || index >= winCommands.size()) {
            return;
        }
        winCommands.remove(index);
        winCommandWeights = withoutWeight(winCommandWeights, index);
    }

    public static double clampWinWeight(double weight) {
        // NaN is read as the maximum weight and other values are clamped to 0..100, so 150 becomes
        // 100 and -5 becomes 0.
        return Double.isNaN(weight) ? MAX_WIN_WEIGHT : Math.max(0, Math.min(MAX_WIN_WEIGHT, weight));
    }

    private static double weightAt(List<Number> weights, int index) {
        // A missing list, an out-of-range index or a null entry all read as the full weight of
        // 100.
        if (weights == null || index < 0 || index >= weights.size() || weights.get(index) == null) {
            return MAX_WIN_WEIGHT;
        }
        return clampWinWeight(weights.get(index).doubleValue());
    }

    private static List<Number> withWeight(List<Number> weights, int size, int index, double weight) {
        List<Number> result = new ArrayList<>();
        // For an out-of-range index the existing list is returned, or a new empty list if it was
        // null.
        if (index < 0 || index >= size) {
            return weights == null ? result : weights;
        }
        for (int i = 0; i < size; i++) {
            // Every slot is written out, taking defaults where needed. For example, setting index
            // 1 to 40 with size 3 and weights [70] gives [70, 40, 100] before trimming.
            result.add(i == index ? clampWinWeight(weight) : weightAt(weights, i));
        }
        return trimDefaults(result);
    }

    private static List<Number> withoutWeight(List<Number> weights, int index) {
        // An index past the end has no stored weight to drop, so the list is returned as it is.
        if (weights == null || index >= weights.size()) {
            return weights == null ? new ArrayList<>() : weights;
        }
        List<Number> result = new ArrayList<>(weights);
        result.remove(index);
        return trimDefaults(result);
    }

    // Drops trailing entries that hold the default (maximum) weight.
    private static List<Number> trimDefaults(List<Number> weights) {
        int end = weights.size();
        // Entries of 100, and null entries, are dropped only from the end, so [50, 100, null]
        // becomes [50] while [100, 50] stays as it is.
        while (end > 0 && weightAt(weights, end - 1) >= MAX_WIN_WEIGHT) {
            end--;
        }
        return new ArrayList<>(weights.subList(0, end));
    }
}
