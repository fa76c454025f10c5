/*
 * Holds one crate reward whose annotated fields are read from configuration, with legacyPaths
 * accepting older key names. It answers a player's eligibility questions from three sources:
 * permission lists, per-player win counts from cached player data, and per-crate win counts from
 * the global stats tracker. A positive cooldown, in seconds, lifts a win limit once that much time
 * has passed since the last win. On the LITE edition, several getters return neutral values in
 * place of the configured ones. clone copies the lists and clones the items, the alternative
 * reward and the loaded modules, so the copy can be edited on its own.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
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
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CustomReward extends Configuration implements Reward, Cloneable {

    /**
     * Seeded from the current time in milliseconds and bumped by each default identifier.
     * Instances created without a configured identifier therefore get distinct names such as
     * "reward_" followed by the counter.
     */
    public static long ID_COUNTER = System.currentTimeMillis();
    /**
     * Barrier placeholder whose lore describes an invalid reward; it is built once when the class
     * loads and shared by every caller.
     */
    public static ItemStack INVALID_REWARD = ItemBuilder.of(XMaterial.BARRIER)
            .setDisplayName("§cInvalid Reward")
            .setLore(
                    "§7This reward is invalid, make",
                    "§7sure to check if display item or",
                    "§7content items are set."
            ).build();

    @ConfigField
    private boolean enabled = true;

    /**
     * Not a ConfigField, so it is never loaded from configuration; only the constructors and
     * markRegistered/unmarkRegistered change it.
     */
    protected boolean registered = true;

    /**
     * Field initializers run in every constructor before its body, so each construction consumes a
     * counter value, even when a constructor then overwrites the identifier.
     */
    @ConfigField
    protected String identifier = "reward_" + ID_COUNTER++;

    @ConfigField(path = "display-item", legacyPaths = "item")
    protected BaseItem displayItem = BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aReward Example");

    @ConfigField(legacyPaths = "items")
    protected List<Item> winItems = new ArrayList<>();

    @ConfigField(legacyPaths = "commands")
    protected List<String> winCommands = new ArrayList<>();

    @ConfigField
    protected boolean broadcast = false;

    @ConfigField(legacyPaths = "percentage")
    protected double weight = 100.0;

    /**
     * A value of zero or below means unlimited, because isWinLimitReached returns false at once.
     */
    @ConfigField
    protected int winLimits = -1;

    @ConfigField(path = "global-win-limit")
    protected int globalWinLimit = -1;

    /**
     * Seconds, since the limit checks multiply cooldowns by 1000 before comparing them with
     * millisecond timestamps.
     */
    @ConfigField(path = "cooldowns.win-limit-cooldown")
    protected long winLimitCooldown = 0;

    @ConfigField(path = "cooldowns.global-win-limit-cooldown")
    protected long globalWinLimitCooldown = 0;

    @ConfigField(path = "cooldowns.time-limited-cooldown")
    protected long timeLimitedCooldown = 0;

    /**
     * An absolute epoch time in milliseconds; 0 or below disables expiry in isTimeLimitedExpired.
     */
    @ConfigField(path = "cooldowns.time-limited-expiry")
    protected long timeLimitedExpiry = 0;

    @ConfigField
    protected int guaranteedWin = -1;

    /**
     * Read through getRequiredKeys, which raises 0 to 1.
     */
    @ConfigField
    protected int requiredKeys = 0;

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

    /**
     * -1 is the unset value, and it is also what the getters return on the LITE edition.
     */
    @ConfigField(path = "max-win.item-amount")
    protected int maxWinItemAmount = -1;

    @ConfigField(path = "max-win.command-amount")
    protected int maxWinCommandAmount = -1;

    @ConfigField(path = "alternative-reward")
    protected CustomAlternativeReward alternative = new CustomAlternativeReward();

    /**
     * The message type, required permissions and both max-win amounts are not parameters here, so
     * they keep their field defaults; clone sets them afterwards.
     */
    public CustomReward(boolean enabled, boolean registered, String identifier, BaseItem displayItem,
                        List<Item> winItems, double weight, boolean broadcast, boolean allowWinMessage,
                        boolean sharePlayersOnline, List<String> winCommands, int winLimits, int globalWinLimit,
                        long winLimitCooldown, long globalWinLimitCooldown, long timeLimitedCooldown,
                        long timeLimitedExpiry, int guaranteedWin, int requiredKeys,
                        List<String> restrictedPermissions, CustomAlternativeReward alternative) {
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
        // A display item of type AIR is reported as null, the same as no item.
        return (displayItem != null && displayItem.getType() != Material.AIR) ? displayItem : null;
    }

    @Override
    public int getRequiredKeys() {
        // A positive value from the rarity addon takes precedence over the configured count. For
        // example, rarity 2 with requiredKeys 3 gives 2; no rarity value with requiredKeys 0 gives
        // max(0, 1) = 1.
        Integer rarityKeys = InformationRegistry.getValue(this, Addons.RARITY_REQUIRED_KEYS, Integer.class);
        if (rarityKeys != null && rarityKeys > 0) {
            return rarityKeys;
        }

        return Math.max(requiredKeys, 1);
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    /**
     * Only the display item is checked; win items and commands do not affect validity.
     */
    public boolean isValid() {
        return isDisplayValid();
    }

    public boolean isDisplayValid() {
        return this.displayItem != null && this.displayItem.getType() != Material.AIR;
    }

    public boolean isTimeLimitedExpired() {
        // An expiry of 0 never expires; an expiry at or before now counts as expired.
        return timeLimitedExpiry > 0 && System.currentTimeMillis() >= timeLimitedExpiry;
    }

    @Override
    public CustomReward clone() {
        // displayItem, winItems, the permission lists and alternative must be non-null here, since
        // each is cloned or copied.
        CustomReward clone = new CustomReward(
                enabled,
                registered,
                identifier,
                displayItem.clone(),
                winItems.stream().map(Item::clone).collect(Collectors.toList()),
                weight,
                broadcast,
                allowWinMessage,
                sharePlayersOnline,
                new ArrayList<>(winCommands),
                winLimits,
                globalWinLimit,
                winLimitCooldown,
                globalWinLimitCooldown,
                timeLimitedCooldown,
                timeLimitedExpiry,
                guaranteedWin,
                requiredKeys,
                new ArrayList<>(restrictedPermissions),
                alternative.clone()
        );

        // These fields are not covered by the constructor, so they are copied one by one; the enum
        // value is shared as is.
        clone.rewardMessageType = rewardMessageType;
        clone.requiredPermissions = new ArrayList<>(requiredPermissions);
        clone.maxWinItemAmount = maxWinItemAmount;
        clone.maxWinCommandAmount = maxWinCommandAmount;

        // Copies the loaded modules onto the cloned reward.
        copyLoadedModulesTo(clone);

        return clone;
    }

    public boolean isBlacklistRestricted(Player player) {
        // Operators are never blacklisted; for everyone else, the restricted list is handed to
        // PlayerUtil.haveSomePermission.
        return !player.isOp() && PlayerUtil.haveSomePermission(player, restrictedPermissions);
    }

    public boolean isRequiredPermissionMissing(Player player) {
        // An empty list imposes no requirement; otherwise, holding any single listed permission is
        // enough.
        return !requiredPermissions.isEmpty() && requiredPermissions.stream().noneMatch(player::hasPermission);
    }

    @Override
    public boolean isRestricted(Player player) {
        return isBlacklistRestricted(player) || isRequiredPermissionMissing(player);
    }

    /**
     * Example: winLimits 3, cooldown 60 and a last win 90 s ago give 90000 ≥ 60000, so it returns
     * false whatever the count is. Within the window, the stored win count is compared with the
     * limit.
     */
    public boolean isWinLimitReached(Player player) {
        if (winLimits <= 0) return false;

        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
        long cooldown = getWinLimitCooldown();
        if (cooldown > 0) {
            long lastWin = playerData.getRewardCooldown(identifier);
            if (System.currentTimeMillis() - lastWin >= cooldown * 1000L) {
                return false;
            }
        }

        return playerData.getRewardWinAmount(identifier) >= winLimits;
    }

    /**
     * Same logic as the per-player check, keyed by crate type and reward identifier in the global
     * tracker, so each crate type counts separately.
     */
    public boolean isGlobalWinLimitReached(String crateTypeIdentifier) {
        if (globalWinLimit <= 0) return false;

        GlobalRewardStatsTracker tracker = Crates.getGlobalRewardStatsTracker();
        long cooldown = getGlobalWinLimitCooldown();
        if (cooldown > 0) {
            long lastWin = tracker.getLastWinTimestamp(crateTypeIdentifier, identifier);
            if (System.currentTimeMillis() - lastWin >= cooldown * 1000L) {
                return false;
            }
        }

        return tracker.getWinAmount(crateTypeIdentifier, identifier) >= globalWinLimit;
    }

    /**
     * Checks the blacklist, the player limit and the global limit in that order, stopping at the
     * first true; the required-permission check is not part of it.
     */
    public boolean isObtainedBy(Player player, String crateTypeIdentifier) {
        return isBlacklistRestricted(player) || isWinLimitReached(player) || isGlobalWinLimitReached(crateTypeIdentifier);
    }

    /**
     * The LITE edition locks the settings whose getters below return neutral values.
     */
    private static boolean isPremiumFeaturesLocked() {
        return Crates.getPlugin().getEdition() == Edition.LITE;
    }

    @Override
    public boolean isSharePlayersOnline() {
        // Sharing is always off on LITE, whatever is configured.
        return !isPremiumFeaturesLocked() && sharePlayersOnline;
    }

    public long getWinLimitCooldown() {
        // Returning 0 on LITE means a player's win limit is never lifted by a cooldown.
        return isPremiumFeaturesLocked() ? 0 : winLimitCooldown;
    }

    public long getGlobalWinLimitCooldown() {
        return isPremiumFeaturesLocked() ? 0 : globalWinLimitCooldown;
    }

    @Override
    public int getMaxWinItemAmount() {
        // -1 on LITE matches the unset default, so no cap comes from configuration.
        return isPremiumFeaturesLocked() ? -1 : maxWinItemAmount;
    }

    @Override
    public int getMaxWinCommandAmount() {
        return isPremiumFeaturesLocked() ? -1 : maxWinCommandAmount;
    }
}
