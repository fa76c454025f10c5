package com.norsavo.phoenixcrates.api.managers;

import com.norsavo.phoenixcrates.api.player.PlayerData;
import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;

import java.util.concurrent.CompletableFuture;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Interface for managing player data.
 */
public interface PlayersManager {
    /**
     * Asynchronously fetches or loads player data for the provided {@link OfflinePlayer}
     *
     * @param offlinePlayer The {@link OfflinePlayer} for whom data is fetched or loaded.
     * @return A {@link CompletableFuture} containing the fetched or loaded {@link PlayerData} object.
     */
    CompletableFuture<? extends PlayerData> fetchPlayerDataAsync(OfflinePlayer offlinePlayer);

    /**
     * Retrieves player data if it is already cached, optionally creating it.
     *
     * @param offlinePlayer The {@link OfflinePlayer} for whom data is retrieved or created.
     * @param create A boolean indicating whether to initialize player data if not loaded.
     * @return The {@link PlayerData} object.
     */
    PlayerData getPlayerIfCached(OfflinePlayer offlinePlayer, boolean create);

    /**
     * Retrieves the cached player data of the specified player.
     *
     * @param player The player whose cached data is to be retrieved.
     * @return The cached player data.
     */
    PlayerData getCachedDataNow(Player player);

    /**
     * Checks whether the player's data is cached in the system.
     *
     * @param player The player whose data is to be checked.
     * @return true if the player's data is cached, false otherwise.
     */
    boolean isDataCached(OfflinePlayer player);

    /**
     * Sets the PlayerDataLayer for this PlayersManager.
     *
     * @param layer The PlayerDataLayer to be set.
     */
    void setPlayerDataLayer(PlayerDataLayer layer);
}
