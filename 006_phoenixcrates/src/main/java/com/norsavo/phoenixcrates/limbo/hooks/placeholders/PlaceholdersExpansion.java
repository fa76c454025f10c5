package com.norsavo.phoenixcrates.limbo.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A PlaceholderAPI expansion under the identifier "phoenixcrates". Each placeholder is picked by
 * prefix, and its argument is everything after the first underscore, so identifiers may contain
 * underscores: "cooldown_my_crate" gives "my_crate".
 */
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

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Returning null leaves the placeholder unresolved.
        if (player == null) return null;

        if (params.startsWith("physicalkeys")) {
            int separatorIndex = params.indexOf("_");
            // At least one character must follow the underscore, so "physicalkeys_" resolves to
            // nothing.
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) return null;

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            // An offline player has no inventory to scan, so the count is "0".
            if (!player.isOnline())
                return "0";

            Player onlinePlayer = player.getPlayer();
            int count = 0;

            for (ItemStack item : onlinePlayer.getInventory().getContents()) {
                if (item == null || !KeyFacade.getKeysMaterial().contains(item.getType())) continue;

                String extractedType = KeyFacade.extractKey(item);
                // A stack is added once for each linked key id that matches its key
                // case-insensitively. Linked keys that are unknown or disabled are skipped.
                for (String keyIdentifier : crateType.getLinkedKeysIds()) {
                    if (!keyIdentifier.equalsIgnoreCase(extractedType)) continue;

                    Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);
                    if (key == null || !key.isEnabled()) continue;

                    count += item.getAmount();
                }
            }

            return String.valueOf(count);
        } else if (params.startsWith("keys")) {
            int seperatorIndex = params.indexOf("_");
            if (seperatorIndex == -1 || seperatorIndex >= params.length() - 1) return null;

            String keyIdentifier = params.substring(seperatorIndex + 1);
            Key key = plugin.getKeysManager().getKeyByIdentifier(keyIdentifier);
            // An unknown or disabled key reports "0" rather than leaving the placeholder
            // unresolved.
            if (key == null || !key.isEnabled()) return "0";

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) return "N/A";

            // Virtual keys plus matching physical stacks while online. For example, 3 virtual and
            // a stack of 2 give "5".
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
        } else if (params.startsWith("cooldown")) {
            int separatorIndex = params.indexOf("_");
            if (separatorIndex == -1 || separatorIndex >= params.length() - 1) return null;

            String crateIdentifier = params.substring(separatorIndex + 1);
            CrateType crateType = plugin.getCratesManager().getTypeByIdentifier(crateIdentifier);
            if (crateType == null) return null;

            PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
            if (data == null) return "N/A";

            // The cooldown ends openCooldownSeconds + 1 seconds after the stored time. With a 60 s
            // cooldown it ends 61000 ms later.
            long currentCooldown = data.getCrateCooldown(crateType.getIdentifier()) + (crateType.getOpenCooldownSeconds() + 1) * 1000;
            long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());
            if (leftMillis == 0) return "0s";

            // Truncates, so less than one second left still shows "0s".
            int seconds = (int) (leftMillis / 1000.0);
            if (seconds == 0) return "0s";

            return TimeUtil.formatSecondsShort(seconds);
        } else if (params.startsWith("totalopened")) {
            int separatorIndex = params.indexOf("_");
            // With no crate given, this sums opens over crates the manager still knows. Counts for
            // crates that are no longer registered are left out.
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

            // A crate never opened counts as 0.
            return String.valueOf(data.getOpenedCratesAmount().getOrDefault(crateIdentifier, 0));
        }

        return null;
    }
}
