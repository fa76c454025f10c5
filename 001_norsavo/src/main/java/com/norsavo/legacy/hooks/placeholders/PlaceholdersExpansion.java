/*
 * Answers placeholder requests for a player: physical key counts from the online inventory,
 * virtual key counts, remaining opening cooldown and opened-crate totals. onRequest picks the
 * request kind by prefix and takes the crate identifier after the first underscore. It returns
 * null for unknown kinds, missing identifiers or unregistered crate types. Stored player values
 * are read only from the players manager cache, and a player not found there yields "N/A". A
 * cached set of key materials lets the inventory scan skip items that cannot be keys.
 */
package com.norsavo.legacy.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceholdersExpansion extends PlaceholderExpansion {

    private final PhoenixCrates plugin;
    /**
     * Distinct item materials of all registered crate keys, filled lazily by getCrateKeyMaterials.
     */
    private final Set<Material> cachedCrateKeyMaterials = new HashSet<>();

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
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    public Set<Material> getCrateKeyMaterials() {
        // The set is rebuilt whenever its size differs from the number of registered crate types,
        // for example after a new type is registered; otherwise the same set is reused.
        if (cachedCrateKeyMaterials.size() != plugin.getCratesManager().countRegisteredTypes()) {
            cachedCrateKeyMaterials.clear();
            cachedCrateKeyMaterials.addAll(plugin.getCratesManager().getRegisteredTypes()
                    .stream()
                    .map(r -> r.getKey().getRawItemStack().getType())
                    .collect(Collectors.toSet()));
        }
        return cachedCrateKeyMaterials;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return null;
        }

        if (params.startsWith("physicalkeys")) {
            // The identifier is everything after the first underscore: "physicalkeys_vote" gives
            // "vote", while "physicalkeys" or "physicalkeys_" have no identifier and fall through
            // to null.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);

                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    // Physical keys can only be counted in a live inventory, so an offline player
                    // reports zero.
                    if (!player.isOnline()) {
                        return "0";
                    }

                    Player online = player.getPlayer();
                    int count = 0;
                    for (ItemStack item : online.getInventory().getContents()) {
                        // The material check runs first, so the crate key is extracted only from
                        // items whose type matches a key material.
                        if (item == null || !getCrateKeyMaterials().contains(item.getType())) continue;

                        String extractedType = CrateType.extractKey(item);
                        // Amounts of all matching stacks are summed, so stacks of 3 and 5 keys
                        // give "8".
                        if (crateType.getIdentifier().equalsIgnoreCase(extractedType)) {
                            count += item.getAmount();
                        }
                    }

                    return String.valueOf(count);
                }
            }
        } else if (params.startsWith("virtualkeys")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);

                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null) {
                        return "N/A";
                    }

                    // The count is read under the identifier as written in the request.
                    return String.valueOf(data.getVirtualKeys(crateIdentifier));
                }
            }
        } else if (params.startsWith("cooldown")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);

                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null) {
                        return "N/A";
                    }

                    // The stored value is treated as a millisecond timestamp, and the type's
                    // cooldown plus one extra second is added to it. With a 60 second cooldown, a
                    // stored time t ends at t + 61000.
                    long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + ((crateType.getOpenCooldownSeconds() + 1) * 1000);
                    long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());

                    if (leftMillis == 0) {
                        return "0s";
                    }

                    // Remaining milliseconds are truncated to whole seconds, so 999 ms left shows
                    // "0s" rather than a formatted duration.
                    int seconds = (int) ((double) leftMillis / 1000);
                    if (seconds == 0) {
                        return "0s";
                    }

                    return TimeUtil.formatSecondsShort(seconds);
                }
            }
        } else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            // With no identifier after an underscore, the total over all crate types is returned.
            // Entries whose type is no longer registered are left out of the sum.
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {

                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    return "N/A";
                }

                return String.valueOf(data.getOpenedCratesAmount()
                        .entrySet().stream()
                        .filter(entry -> plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) != null)
                        .map(Map.Entry::getValue)
                        .mapToInt(Integer::intValue)
                        .sum());
            } else {
                String crateIdentifier = params.substring(separatorIndex + 1);

                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null) {
                        return "N/A";
                    }

                    // A registered type the player never opened counts as zero.
                    return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
                }
            }
        }

        return null;
    }
}
