/*
 * Loads a player's data off the main thread, runs the caller's callback with it on a synchronous
 * task, then saves it if the callback left it dirty. Name-based lookups resolve offline players
 * through a UUID fetch and drop their cached data afterwards, while Player-based lookups keep it.
 * Failures from loading or from the callback go to the failure consumer on a scheduler task. The
 * two-argument overloads delegate with a consumer that logs the error.
 */
package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Fetches {@link PlayerData} asynchronously and hands it to the callback
 * back on a synchronous scheduler task, saving it afterwards when dirty.
 */
public final class PlayerFacade {
    /**
     * Only static helpers live here, so no instances are created.
     */
    private PlayerFacade() {
    }

    /**
     * Runs {@code task} through the player-bound scheduler while the player is
     * online, otherwise through the plain synchronous scheduler.
     */
    private static void runOnPlayerRegion(Player player, Runnable task) {
        // The name-based path passes null for offline targets, so that case must be kept away from
        // the player-bound overload.
        if (player == null || !player.isOnline()) {
            Crates.getScheduler().runSync(task);
            return;
        }
        Crates.getScheduler().runSync(player, task);
    }

    public static void processPlayerData(String playerName, Consumer<PlayerData> onFetch) {
        processPlayerData(playerName, onFetch, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    public static void processPlayerData(Player player, Consumer<PlayerData> onFetch) {
        processPlayerData(player, onFetch, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    public static void processPlayerData(String playerName, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                Player online = Bukkit.getPlayer(playerName);
                // Only data loaded for an offline target is disposed after use; an online player's
                // cached entry stays.
                boolean shouldDisposeAfter = online == null;
                PlayerData data;
                if(online == null) {
                    UUID resolvedUuid = Crates.getPlayersManager().fetchUuidByPlayerName(playerName);
                    if (resolvedUuid == null) {
                        // An unknown name stops here, before any data is fetched, and reaches the
                        // outer catch.
                        throw new CommandContextException(Translatable.key("player-not-found", "%name%", playerName));
                    }
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(resolvedUuid);
                    // get() blocks this async worker until the future completes; any exception it
                    // throws falls to the outer catch.
                    data = Crates.getPlayersManager().fetchPlayerDataAsync(offlinePlayer).get();
                } else {
                    data = Crates.getPlayersManager().fetchPlayerDataAsync(online).get();
                }
                if (data == null) {
                    throw new CommandContextException(Translatable.key("player-data-not-found", "%name%", playerName));
                }
                // The final copy is needed because data is assigned in two branches, and the
                // lambda requires an effectively final capture.
                final PlayerData playerData = data;
                runOnPlayerRegion(online, () -> {
                    try {
                        onFetch.accept(playerData);
                        // The save runs after the callback so that the callback's changes are
                        // included.
                        if(playerData.isDirty()) {
                            Crates.getPlayersManager().updatePlayerData(playerData);
                        }
                        if(shouldDisposeAfter) Crates.getPlayersManager().disposeCachedPlayerData(playerData.getUniqueId());
                    } catch(Exception e) {
                        onFailure.accept(e);
                    }
                });
            } catch (Exception e) {
                // Errors raised before the callback is scheduled are handed back on a sync task,
                // not on the async worker.
                Crates.getScheduler().runSync(() -> onFailure.accept(e));
            }
        });
    }

    public static void processPlayerData(Player player, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                // Unlike the name-based path, this one never disposes the cached data after the
                // callback.
                PlayerData data = Crates.getPlayersManager().fetchPlayerDataAsync(player).get();
                if (data == null) {
                    throw new CommandContextException(Translatable.key("player-data-not-found", "%name%", player.getName()));
                }
                runOnPlayerRegion(player, () -> {
                    try {
                        onFetch.accept(data);
                        if(data.isDirty()) {
                            Crates.getPlayersManager().updatePlayerData(data);
                        }
                    } catch (Exception e) {
                        onFailure.accept(e);
                    }
                });
            } catch(Exception e) {
                Crates.getScheduler().runSync(() -> onFailure.accept(e));
            }
        });
    }
}
