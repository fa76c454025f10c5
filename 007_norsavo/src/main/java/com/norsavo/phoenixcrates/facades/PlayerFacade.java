/*
 * Loads a player's data on an async task, then runs the caller's callback on the player's
 * scheduler when the player is online, or on the plain sync scheduler otherwise. After the
 * callback, the data is saved if it is dirty. The name overload resolves offline players through a
 * UUID lookup and removes their cached data afterwards. Exceptions from loading are passed to
 * onFailure on a sync task, and exceptions from the callback are passed on the thread it ran on.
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

public final class PlayerFacade {
    private PlayerFacade() {
    }

    /**
     * An online player gets the player-bound scheduler call; a null or offline player falls back
     * to the plain sync call.
     */
    private static void runOnPlayerRegion(Player player, Runnable task) {
        if (player != null && player.isOnline()) {
            Crates.getScheduler().runSync(player, task);
            return;
        }
        Crates.getScheduler().runSync(task);
    }

    public static void processPlayerData(String playerName, Consumer<PlayerData> onFetch) {
        processPlayerData(playerName, onFetch, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    public static void processPlayerData(Player player, Consumer<PlayerData> onFetch) {
        processPlayerData(player, onFetch, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    /**
     * The lambda runs off the main thread, so the blocking get() calls on the fetch futures wait
     * here and not on the server thread.
     */
    public static void processPlayerData(String playerName, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                Player online = Bukkit.getPlayer(playerName);
                // Only data loaded for an offline name is disposed later, so an online player's
                // cached data stays in memory.
                boolean shouldDisposeAfter = online == null;

                PlayerData data;
                if(online == null) {
                    UUID resolvedUuid = Crates.getPlayersManager().fetchUuidByPlayerName(playerName);
                    if (resolvedUuid == null) {
                        // An unknown name fails with CommandContextException, which the outer
                        // catch passes to onFailure.
                        throw new CommandContextException(Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
                    }

                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(resolvedUuid);
                    data = Crates.getPlayersManager().fetchPlayerDataAsync(offlinePlayer).get();
                } else {
                    data = Crates.getPlayersManager().fetchPlayerDataAsync(online).get();
                }

                if (data == null) {
                    throw new CommandContextException(Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
                }

                // For offline names online is null, so the callback runs through the plain sync
                // call.
                runOnPlayerRegion(online, () -> {
                    try {
                        onFetch.accept(data);
                        // Saving happens after onFetch, so the callback's changes are saved only
                        // when isDirty reports true.
                        if (data.isDirty()) {
                            Crates.getPlayersManager().updatePlayerData(data);
                        }

                        if(shouldDisposeAfter) {
                            Crates.getPlayersManager().disposeCachedPlayerData(data.getUniqueId());
                        }
                    } catch (Exception e) {
                        onFailure.accept(e);
                    }
                });
            } catch (Exception e) {
                // Load failures, including the not-found exceptions above, reach onFailure on a
                // sync task.
                Crates.getScheduler().runSync(() -> onFailure.accept(e));
            }
        });
    }

    /**
     * Same flow for a Player that is already resolved, without the cache disposal step.
     */
    public static void processPlayerData(Player player, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                PlayerData data = Crates.getPlayersManager().fetchPlayerDataAsync(player).get();
                if (data == null) {
                    throw new CommandContextException(Translatable.literal("§cPlayer §e" + player.getName() + "§c not found!"));
                }

                runOnPlayerRegion(player, () -> {
                    try {
                        onFetch.accept(data);
                        if (data.isDirty()) {
                            Crates.getPlayersManager().updatePlayerData(data);
                        }
                    } catch (Exception e) {
                        onFailure.accept(e);
                    }
                });
            } catch (Exception e) {
                Crates.getScheduler().runSync(() -> onFailure.accept(e));
            }
        });
    }
}
