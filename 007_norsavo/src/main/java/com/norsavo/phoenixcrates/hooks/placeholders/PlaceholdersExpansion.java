/*
 * Answers PlaceholderAPI requests under the phoenixcrates identifier by splitting the parameter
 * into a keyword and a crate identifier, then reading from the plugin's crates and players
 * managers. physicalkeys counts matching key items in an online player's inventory. virtualkeys
 * and totalopened read cached PlayerData, and cooldown turns a stored timestamp into remaining
 * time. Any unrecognised keyword or unknown crate yields null.
 */
package com.norsavo.phoenixcrates.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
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

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Holds the item materials used by any registered crate type's keys and serves as a quick
     * pre-filter before a crate key is read from an item. The set is recomputed from every type's
     * keys whenever its size differs from the number of registered types.
     */
    public Set<Material> getCrateKeyMaterials() {

        if (cachedCrateKeyMaterials.size() != plugin.getCratesManager().getRegisteredTypes().size()) {
            cachedCrateKeyMaterials.clear();

            cachedCrateKeyMaterials.addAll(plugin.getCratesManager().getRegisteredTypes().stream()
                    .flatMap(r -> KeyFacade.getCrateKeys(r).stream().map(key -> key.getRawItemStack().getType()))
                    .collect(Collectors.toSet()));
        }

        return cachedCrateKeyMaterials;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null)
            return null;

        if (params.startsWith("physicalkeys")) {
            // The identifier is everything after the first underscore, so physicalkeys_vote gives
            // vote and physicalkeys_my_crate gives my_crate. A missing or trailing underscore
            // falls through to null.
            int separatorIndex = params.indexOf("_");
            if (separatorIndex != -1 && separatorIndex < params.length() - 1) {
                String crateIdentifier = params.substring(separatorIndex + 1);

                CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
                if (crateType != null) {

                    // Offline players have no inventory to scan, so they report 0 rather than
                    // null.
                    if (!player.isOnline())
                        return "0";

                    Player online = player.getPlayer();

                    int count = 0;
                    // Sums the stack amounts of every item whose extracted crate key equals the
                    // identifier, ignoring case; stacks of 3 and 2 give 5.
                    for (ItemStack item : online.getInventory().getContents()) {
                        if (item != null && getCrateKeyMaterials().contains(item.getType())) {
                            String extractedType = CrateType.extractKey(item);

                            if (crateType.getIdentifier().equalsIgnoreCase(extractedType)) {
                                count += item.getAmount();
                            }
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
                    // Returns N/A when the players manager has no PlayerData for this player.
                    PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                    if (data == null)
                        return "N/A";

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
                    if (data == null)
                        return "N/A";

                    // Treats the stored value as a millisecond timestamp and adds the crate's
                    // cooldown plus one second. With a 60-second cooldown the end time is the
                    // stored value plus 61000.
                    long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) +
                            (crateType.getOpenCooldownSeconds() + 1) * 1000;

                    long leftMillis = Math.max(0L, currentCooldown - System.currentTimeMillis());

                    if (leftMillis == 0)
                        return "0s";

                    // Truncates to whole seconds, so 999 ms left still shows 0s, while 60000 ms
                    // left becomes 60 before formatting.
                    int seconds = (int) (leftMillis / 1000D);
                    if (seconds == 0)
                        return "0s";

                    return TimeUtil.formatSecondsShort(seconds);
                }
            }
        } else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            // A bare totalopened, or one ending in an underscore, sums opened counts over crate
            // identifiers that are still registered. For example, {vote: 4, old: 2} with old no
            // longer registered gives 4.
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) {
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null)
                    return "N/A";

                return String.valueOf(data.getOpenedCratesAmount().entrySet().stream()
                        .filter(entry -> plugin.getCratesManager().getTypeByIdentifier(entry.getKey()) != null)
                        .map(Map.Entry::getValue).mapToInt(Integer::intValue).sum());
            }

            String crateIdentifier = params.substring(separatorIndex + 1);

            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType != null) {
                PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null)
                    return "N/A";

                // Crates the player never opened report 0.
                return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
            }
        }

        return null;
    }
}
