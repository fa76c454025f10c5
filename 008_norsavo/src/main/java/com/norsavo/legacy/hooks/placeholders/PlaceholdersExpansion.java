/*
 * Serves PlaceholderAPI requests under the "phoenixcrates" identifier by matching the request text
 * against four prefixes: physicalkeys, virtualkeys, cooldown and totalopened. Each branch takes
 * everything after the first underscore as a key or crate identifier and resolves it through the
 * plugin's keys or crates manager. It returns null when that suffix is missing or unknown, except
 * that totalopened without a suffix returns a total. Physical key counts come from the online
 * player's inventory. Virtual keys, cooldowns and open counts come from the cached PlayerData,
 * giving "N/A" when none is cached.
 */
package com.norsavo.legacy.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor
public class PlaceholdersExpansion extends PlaceholderExpansion {

    /**
     * Source of the keys, crates and players managers used for every lookup, injected through the
     * constructor Lombok generates for final fields.
     */
    private final PhoenixCrates plugin;

    @Override
    public @NotNull String getAuthor() {
        return "PhoenixCrates";
    }

    @Override
    public @NotNull String getIdentifier() {
        return "phoenixcrates";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    /**
     * Returning true keeps PlaceholderAPI from unregistering this expansion when PlaceholderAPI
     * itself reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return null;
        }

        // A suffix is required: "physicalkeys_vote" gives separatorIndex 12 and keyIdentifier
        // "vote", while "physicalkeys" or "physicalkeys_" return null.
        if (params.startsWith("physicalkeys")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                return null;
            }

            String keyIdentifier = params.substring(separatorIndex + 1);
            Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);

            if (key == null) {
                return null;
            }

            // Inventory contents are only read for online players, so offline players report "0"
            // rather than null.
            if (!player.isOnline()) {
                return "0";
            }

            Player online = player.getPlayer();
            // Only stacks whose material is one of the key materials are kept, which narrows the
            // items passed to KeyFacade.extractKey.
            List<ItemStack> playerKeys = Arrays.stream(online.getInventory().getContents())
                    .filter(itemStack -> itemStack != null && KeyFacade.getKeysMaterial().contains(itemStack.getType()))
                    .collect(Collectors.toList());

            int count = 0;

            for (ItemStack item : playerKeys) {
                String extractedType = KeyFacade.extractKey(item);

                // Matching ignores case, and each matching stack adds its full amount, so stacks
                // of 3 and 5 give "8".
                if (key.getIdentifier().equalsIgnoreCase(extractedType)) {
                    count += item.getAmount();
                }

            }
            return String.valueOf(count);

        } else if (params.startsWith("virtualkeys")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                return null;
            }

            String keyIdentifier = params.substring(separatorIndex + 1);
            Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);

            if (key == null) {
                return null;
            }

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) {
                return "N/A";
            }
            // The lookup uses the identifier exactly as typed in the placeholder, not the resolved
            // key's own identifier.
            return String.valueOf(data.getVirtualKeys(keyIdentifier));
        } else if (params.startsWith("cooldown")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                return null;
            }

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);

            if (crateType == null) {
                return null;
            }

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) {
                return "N/A";
            }

            // The stored cooldown is treated as epoch milliseconds with one extra second added: a
            // 60 second cooldown stored at 1,000,000 ends at 1,061,000, so at 1,030,500 leftMillis
            // is 30,500.
            long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + ((crateType.getOpenCooldownSeconds() + 1) * 1000);
            long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());

            if (leftMillis == 0) return "0s";
            // Seconds are truncated, so 30,500 ms becomes 30 and anything under 1,000 ms shows
            // "0s".
            int seconds = (int) (leftMillis / 1000D);

            if (seconds == 0) return "0s";
            return TimeUtil.formatSecondsShort(seconds);
        } else if (params.startsWith("totalopened")) {
            // With no crate suffix, or only a trailing underscore, this branch returns the total
            // across crates instead of null.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    return "N/A";
                }

                // Only entries whose identifier still resolves to a crate type are counted, so
                // opens of crates no longer configured drop out of the total.
                return String.valueOf(data.getOpenedCratesAmount().entrySet().stream()
                        .filter(entry -> plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) != null)
                        .map(Map.Entry::getValue)
                        .mapToInt(Integer::intValue)
                        .sum()
                );
            }

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);

            if (crateType == null) {
                return null;
            }

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) {
                return "N/A";
            }

            // Read with the identifier as typed; a crate that exists but was never opened yields
            // "0".
            return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
        }
        return null; // Placeholder is unknown by the Expansion
    }
}
