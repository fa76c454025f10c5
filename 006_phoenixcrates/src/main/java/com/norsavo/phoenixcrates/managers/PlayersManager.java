package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.limbo.playerdata.DataModule;
import com.norsavo.phoenixcrates.listeners.PlayersListener;
import com.norsavo.phoenixcrates.managers.players.DirectDatabaseLayer;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.players.PlayerDatabaseModelImpl;
import com.norsavo.phoenixcrates.sdk.utilities.objects.ExpiringHashMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Manages the data of players who have interacted with the plugin.
 * <p>
 * This class is responsible for loading, caching, and saving player-related
 * data. It interacts with the database to persist data through a
 * {@link PlayerDataLayer}, which can be chained with custom layers.
 * </p>
 */
public class PlayersManager implements com.norsavo.phoenixcrates.api.managers.PlayersManager {

    private final PhoenixCrates plugin;
    /**
     * A concurrent map is used because async tasks (updateRecords and fetch completions) add and
     * remove entries while other threads read them. This also lets updateRecords remove entries
     * while it iterates.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    private DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository;
    private PlayerDataLayer playerDataLayer;

    /**
     * In-flight fetches are keyed by UUID so concurrent callers share one future. Entries also
     * expire by the 5000L given here.
     */
    private final ExpiringHashMap<UUID, CompletableFuture<PlayerData>> fetchRequestQueue = new ExpiringHashMap<>(5000L);
    /**
     * Each entry holds a disposal deadline in epoch milliseconds, and its presence means disposal
     * is pending.
     */
    private final Map<UUID, Long> disposalTimestamps = new ConcurrentHashMap<>();

    /**
     * Constructs a new PlayersManager.
     *
     * @param plugin The main instance of the PhoenixCrates plugin.
     */
    public PlayersManager(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the player manager.
     * <p>
     * Initializes the database repository, sets up the player data layer, and
     * registers the player listener. It also starts a scheduled task to periodically
     * update and save player data.
     * </p>
     *
     * @throws Exception if an error occurs during loading.
     */
    public void load() throws Exception {
        this.databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), PlayerDatabaseModelImpl.class);
        this.playerDataLayer = new DirectDatabaseLayer(this.databaseRepository);
        plugin.getEventBus().registerListener(new PlayersListener(this));
        // This runs updateRecords repeatedly off the main thread with a delay and period of 100.
        Crates.getScheduler().scheduleAsync(this::updateRecords, 100, 100);
    }

    /**
     * Periodically called to update and save player data.
     * <p>
     * This method disposes of player data whose disposal time has passed and
     * updates the data of all other cached players.
     * </p>
     */
    private void updateRecords() {
        long currentTime = System.currentTimeMillis();

        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData playerData = entry.getValue();

            // Check if the player is marked for disposal
            Long disposalTime = disposalTimestamps.get(uniqueId);
            // The data is taken out of the cache before it is disposed, so new lookups fetch fresh
            // data instead of returning the instance being disposed. The timestamp is removed too,
            // so the next run does not handle it again.
            if (disposalTime != null && currentTime >= disposalTime) {
                players.remove(uniqueId);
                disposalTimestamps.remove(uniqueId);
                disposePlayerData(playerData);
            } else {
                // Update the data for the remaining cached players
                updatePlayerData(playerData);
            }
        }
    }

    /**
     * Disposes of a player's data.
     * <p>
     * If the data is dirty, it will be saved to the database.
     * </p>
     *
     * @param playerData The player's data to dispose of.
     */
    private void disposePlayerData(PlayerData playerData) {
        // The dirty flag is read once and passed to the layer, which decides whether to write. The
        // flag is cleared only after dispose has been called.
        boolean dirty = playerData.isDirty();
        PlayerDbModel model = playerData.getDatabaseModel();
        this.playerDataLayer.dispose(playerData.getUniqueId(), model, dirty);
        if (dirty)
            playerData.unmarkDirty();
        for (DataModule<?> module : playerData.getModules().values())
            module.onSave();
    }

    /**
     * Updates a player's data.
     * <p>
     * If the data is dirty, it will be saved to the database.
     * </p>
     *
     * @param playerData The player's data to update.
     */
    public void updatePlayerData(PlayerData playerData) {
        // Only dirty data reaches the layer, but every module's onSave runs on each cycle
        // regardless.
        if (playerData.isDirty()) {
            this.playerDataLayer.update(playerData.getDatabaseModel());
            playerData.unmarkDirty();
        }
        for (DataModule<?> module : playerData.getModules().values())
            module.onSave();
    }

    /**
     * Reloads the player manager.
     *
     * @throws Exception if an error occurs during reloading.
     */
    public void reload() throws Exception {
        // Reloading only flushes: cached players, pending disposals and the data layer all stay in
        // place.
        this.unload();
    }

    /**
     * Unloads the player manager and saves all player data.
     *
     * @throws Exception if an error occurs during unloading.
     */
    public void unload() throws Exception {
        // The cache is not cleared here. Entries past their deadline are disposed, and every other
        // entry is saved if dirty.
        updateRecords();
    }

    /**
     * Fetches a player's data asynchronously.
     * <p>
     * If the data is already cached, it is returned immediately. Otherwise, it
     * is fetched from the database, a repeated call will return the same future.
     * If the data does not exist in the database, a new record is created.
     * </p>
     *
     * @param target The player to fetch the data for.
     * @return A future that will be completed with the player's data.
     */
    @Override
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer target) {
        UUID uniqueId = target.getUniqueId();
        // A cache hit does not cancel a pending disposal, unlike getPlayerIfCached.
        PlayerData cachedData = players.get(uniqueId);

        if (cachedData != null) {
            return CompletableFuture.completedFuture(cachedData);
        }

        // computeIfAbsent makes simultaneous requests for one UUID share a single database fetch.
        return fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            CompletableFuture<PlayerData> future = playerDataLayer.fetchByUniqueId(uniqueId)
                    .thenApply(playerDbModel -> {
                        if (playerDbModel == null) {
                            // The id -1 marks a record that has not been inserted yet. It is
                            // replaced by the model's id when the insert completes, and the data
                            // is returned without waiting for that.
                            PlayerData newPlayerData = new PlayerData(-1, uniqueId, target.getName());
                            PlayerDbModel dbModel = newPlayerData.getDatabaseModel();
                            playerDataLayer.insert(dbModel).whenComplete((unused, throwable) -> newPlayerData.setDatabaseId(dbModel.getId()));
                            return newPlayerData;
                        } else {
                            PlayerData playerData = PlayerData.from(playerDbModel);
                            // The stored name is overwritten with the player's current name.
                            playerData.setPlayerName(target.getName());
                            for (DataModule<?> module : playerData.getModules().values())
                                module.onLoad();
                            return playerData;
                        }
                    })
                    .thenApply(playerData -> {
                        // The data is cached under the UUID before callers of the future see it.
                        players.put(key, playerData);
                        return playerData;
                    });

            // If the database has not answered within the configured fetch timeout, in
            // milliseconds, callers get a TimeoutException.
            Utilities.getSchedulerService().schedule(() -> {
                if (!future.isDone())
                    future.completeExceptionally(new TimeoutException("Timeout occurred"));
            }, Crates.getConfiguration().getDatabase().getFetchTimeout(), TimeUnit.MILLISECONDS);

            // The queue entry is removed on success, failure or timeout, so the next call starts a
            // new fetch. Failures, including timeouts, are logged here.
            future.whenComplete((playerData, throwable) -> {
                if (throwable != null)
                    Crates.getLogger().error("Error fetching player information", throwable);
                fetchRequestQueue.remove(key);
            });

            return future;
        });
    }

    /**
     * Gets a player's data if it is cached.
     * <p>
     * If the data is not cached and {@code requestCache} is true, a request to cache
     * the data is made.
     * </p>
     *
     * @param player       The player to get the data for.
     * @param requestCache If true, a request to cache the data will be made if it is not already cached.
     * @return The player's data, or null if it is not cached.
     */
    @Override
    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        UUID uniqueId = player.getUniqueId();
        // Any access cancels a pending disposal, so a player who returns within the delay keeps
        // their cached data.
        disposalTimestamps.remove(uniqueId); // Remove from disposal list if accessed
        PlayerData playerData = players.get(uniqueId);
        // When requestCache is set, a fetch starts in the background, but this call still returns
        // null.
        if (playerData == null && requestCache) {
            fetchPlayerDataAsync(player);
        }
        return playerData;
    }

    /**
     * Gets a player's data immediately from the cache.
     *
     * @param player The player to get the data for.
     * @return The player's data.
     * @throws IllegalStateException if the player's data is not already cached.
     */
    @Override
    public PlayerData getCachedDataNow(Player player) {
        // For an uncached player this throws, but it has already started a fetch, so later calls
        // can succeed.
        PlayerData playerData = getPlayerIfCached(player, true);
        if (playerData == null)
            throw new IllegalStateException("Player Data is not available");
        return playerData;
    }

    /**
     * Checks if a player's data is currently cached.
     *
     * @param player The player to check.
     * @return True if the player's data is cached, false otherwise.
     */
    @Override
    public boolean isDataCached(OfflinePlayer player) {
        return players.containsKey(player.getUniqueId());
    }

    /**
     * Sets the player data layer.
     * <p>
     * This allows for creating custom caching strategies. If the new layer is null,
     * it resets to the default direct database layer.
     * </p>
     *
     * @param playerDataLayer The new player data layer.
     */
    @Override
    public void setPlayerDataLayer(PlayerDataLayer playerDataLayer) {
        if (playerDataLayer != null) {
            // The new layer wraps the current one as its next layer, so repeated calls build a
            // chain with the newest layer first. Passing null drops the whole chain in favour of a
            // fresh direct layer.
            playerDataLayer.setNextLayer(this.playerDataLayer);
            this.playerDataLayer = playerDataLayer;
        } else this.playerDataLayer = new DirectDatabaseLayer(this.databaseRepository);
    }

    /**
     * Synchronously gets a player's data from the database.
     * <p>
     * If the data does not exist, a new record is created.
     * </p>
     *
     * @param target The player to get the data for.
     * @return The player's data.
     */
    @Deprecated
    private PlayerData getPlayerFromDatabaseSync(OfflinePlayer target) {
        // This blocks until the database answers.
        PlayerDbModel playerDbModel = this.databaseRepository.fetchNowBy("UniqueId", target.getUniqueId().toString());

        PlayerData playerData;
        if (playerDbModel == null) {
            playerData = new PlayerData(-1, target.getUniqueId(), target.getName());
            PlayerDbModel dbModel = playerData.getDatabaseModel();
            this.databaseRepository
                    .insertLater((PlayerDatabaseModelImpl) dbModel)
                    .whenComplete((unused, throwable) -> playerData.setDatabaseId(dbModel.getId()));
        } else {
            playerData = PlayerData.from(playerDbModel);
            for (DataModule<?> module : playerData.getModules().values())
                module.onLoad();
        }
        playerData.setPlayerName(target.getName());

        return playerData;
    }

    /**
     * Synchronously gets a player's data from the database by their name.
     *
     * @param name The name of the player to get the data for.
     * @return The player's data, or null if the player is not found.
     */
    @Deprecated
    public PlayerData getPlayerFromDatabaseAsyncByName(String name) {
        // The lookup uses the lower-cased name, while the returned data keeps the name exactly as
        // given.
        PlayerDbModel playerDbModel = this.databaseRepository.fetchNowBy("PlayerName", name.toLowerCase());
        if (playerDbModel != null) {
            PlayerData playerData = PlayerData.from(playerDbModel);
            playerData.setPlayerName(name);
            return playerData;
        }
        return null;
    }

    /**
     * Fetches a player's UUID from the database by their name.
     *
     * @param playerName The name of the player to get the UUID for.
     * @return The player's UUID, or null if the player is not found.
     */
    public UUID fetchUuidByPlayerName(String playerName) {
        PlayerDbModel playerDbModel = this.databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());
        // A record without a stored UUID yields null instead of reaching UUID.fromString.
        if (playerDbModel != null && playerDbModel.getUniqueId() != null)
            return UUID.fromString(playerDbModel.getUniqueId());

        return null;
    }

    /**
     * Marks a player's cached data for disposal.
     *
     * @param player The player whose data will be disposed.
     * @see #disposeCachedPlayerData(UUID)
     */
    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    /**
     * Marks a player's cached data for disposal.
     * <p>
     * If Redis is enabled, the data is disposed immediately. Otherwise, it is
     * marked for disposal after a 5-second delay.
     * </p>
     *
     * @param uniqueId The unique identifier of the player whose data will be disposed.
     */
    public void disposeCachedPlayerData(UUID uniqueId) {
        PlayerData cachedData = players.get(uniqueId);
        // Only cached data is disposed. With the "Redis" addon enabled, disposal happens at once.
        // Otherwise a deadline 5000 ms ahead is set, and disposal waits for the first
        // updateRecords run after it.
        if (cachedData != null)
            if (plugin.getAddonRegistry().isAddonEnabled("Redis")) {
                players.remove(uniqueId);
                disposePlayerData(cachedData);
            } else {
                disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
            }
    }

    public PhoenixCrates getPlugin() {
        return plugin;
    }

    public Map<UUID, PlayerData> getPlayers() {
        return players;
    }

    public DatabaseRepository<PlayerDatabaseModelImpl> getDatabaseRepository() {
        return databaseRepository;
    }

    public PlayerDataLayer getPlayerDataLayer() {
        return playerDataLayer;
    }

    public ExpiringHashMap<UUID, CompletableFuture<PlayerData>> getFetchRequestQueue() {
        return fetchRequestQueue;
    }

    public Map<UUID, Long> getDisposalTimestamps() {
        return disposalTimestamps;
    }
}
