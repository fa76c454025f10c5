/*
 * Resolves PlaceholderAPI placeholders under the phoenixcrates prefix into per-player crate
 * statistics. onRequest picks a branch by the prefix of params, takes the text after the first
 * underscore as a crate identifier, and resolves it through the plugin's crates manager. An
 * unknown identifier falls through to null. Physical key counts come from scanning the live
 * inventory, while virtual keys, cooldowns and open totals come from cached PlayerData, which
 * gives N/A when the player's data is not cached.
 */
package com.norsavo.legacy.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceholdersExpansion extends PlaceholderExpansion {

    private final PhoenixCrates plugin;

    public PlaceholdersExpansion(final PhoenixCrates plugin) {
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

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Expects params such as physicalkeys_<crate>, virtualkeys_<crate>, cooldown_<crate> or
     * totalopened with an optional _<crate>; a null player yields null before any parsing.
     */
    @Override
    public String onRequest(final OfflinePlayer player, final String params) {
        if (player == null) {
            return null;
        }

        if (params.startsWith("physicalkeys")) {
            // Splitting at the first underscore keeps the rest whole, so physicalkeys_gold_tier
            // yields the identifier gold_tier; the length check rejects a bare trailing
            // underscore.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);
                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    // An offline player has no inventory to scan, so the count is reported as
                    // zero.
                    if (!player.isOnline()) return "0";
                    Player online = player.getPlayer();
                    int count = 0;
                    for (ItemStack item : online.getInventory().getContents()) {
                        if (item == null) continue;
                        // Only items whose material is one of the key materials are inspected
                        // before the key type is read from the item.
                        if (!KeyFacade.getKeysMaterial().contains(item.getType())) continue;
                        String extractedType = CrateType.extractKey(item);
                        // The comparison ignores case, and amounts are summed across all matching
                        // stacks, so stacks of 16 and 3 give 19.
                        if (crateType.getIdentifier().equalsIgnoreCase(extractedType)) {
                            count += item.getAmount();
                        }
                    }
                    return String.valueOf(count);
                }
            }
        }else if (params.startsWith("virtualkeys")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);
                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    // A null result from the cache lookup is shown as N/A rather than as a number.
                    if (data == null) return "N/A";
                    return String.valueOf(data.getVirtualKeys(crateIdentifier));
                }
            }
        }else if (params.startsWith("cooldown")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);
                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null) return "N/A";

                    // The cooldown ends one second after the configured length, counted from the
                    // stored millisecond timestamp. With a last open at T and 60 seconds
                    // configured, it ends at T + 61000 ms, so at T + 30500 there are 30500 ms
                    // left.
                    long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + (crateType.getOpenCooldownSeconds() + 1) * 1000;
                    long leftMillis = Math.max(0, (currentCooldown - System.currentTimeMillis()));
                    if (leftMillis == 0) return "0s";
                    // Division truncates, so anything under a full second left, such as 999 ms,
                    // also reports 0s; otherwise the whole seconds are formatted by TimeUtil.
                    int seconds = (int) (leftMillis / 1000.0D);
                    if (seconds == 0) return "0s";

                    return TimeUtil.formatSecondsShort(seconds);
                }
            }
        }else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            // With no suffix, or only a trailing underscore, the total across all crates is
            // returned instead of one crate's count.
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) return "N/A";
                // Entries whose key no longer resolves to a crate type are skipped: with counts
                // a=3, b=2 and an unknown c=5, the sum is 5.
                return String.valueOf(data.getOpenedCratesAmount().entrySet().stream()
                        .filter(c -> plugin.getCratesManager().getTypeByIdentifier(c.getKey()) != null)
                        .map(Map.Entry::getValue)
                        .mapToInt(Integer::intValue)
                        .sum());
            } else {
                String crateIdentifier = params.substring(separatorIndex + 1);
                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null) return "N/A";
                    // A crate the player never opened has no entry and reports 0.
                    return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
                }
            }
        }

        // Null is returned for unknown prefixes, malformed params and unresolved crate
        // identifiers, which PlaceholderAPI treats as an unhandled placeholder.
        return null;
    }
}
