/*
 * Keeps per-player records in memory keyed by UUID, loading them from a database repository off
 * the main thread and saving changed records on a repeating synchronous task. A cache miss in
 * getPlayerIfCached starts fetchAsyncAndCache, which keeps one pending future per UUID in
 * fetchRequestQueue and puts the result into players when it completes; fetchPlayerDataAsync
 * attaches to that pending future. Removal is deferred: disposeCachedPlayerData sets a removal
 * time, any later lookup cancels it, and updateRecords saves and drops the record once that time
 * passes. The repository is only created in load, so load has to run before any fetch or save.
 */
package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.listeners.PlayersListener;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.players.PlayerDatabaseModel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.Validate;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayersManager {

    private final PhoenixCrates plugin;

    /**
     * Concurrent because fetch futures write into it from other threads while the scheduled pass
     * and callers read it.
     */
    private final Map<UUID, PlayerData> players;
    private DatabaseRepository<PlayerDatabaseModel> databaseRepository;

    /**
     * Holds the in-flight fetch for each UUID; each entry removes itself when its future finishes,
     * successfully or not.
     */
    private final Map<UUID, CompletableFuture<PlayerData>> fetchRequestQueue;
    /**
     * Epoch milliseconds after which a cached record may be saved and dropped.
     */
    private final Map<UUID, Long> disposalTimestamps;

    public PlayersManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        players = new ConcurrentHashMap<>();
        fetchRequestQueue = new ConcurrentHashMap<>();
        disposalTimestamps = new ConcurrentHashMap<>();
    }

    public void load() throws Exception {
        this.databaseRepository = new DatabaseRepository<>(this.plugin.getDatabaseProvider(), PlayerDatabaseModel.class);
        plugin.getEventBus().registerListener(new PlayersListener(this));

        // Starts the periodic save-and-evict pass on the synchronous scheduler.
        Crates.getScheduler().scheduleSync(this::updateRecords, 100, 100);
    }

    /**
     * Saves dirty player records to the database and removes from memory those whose disposal time has passed.
     */
    private void updateRecords() {
        long currentTime = System.currentTimeMillis();

        // Iterates a snapshot copy so that removals here and puts from completing fetches don't
        // disturb the loop.
        for (Map.Entry<UUID, PlayerData> entry : new HashMap<>(this.players).entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData record = entry.getValue();

            if (this.disposalTimestamps.containsKey(uniqueId)) {
                Long scheduledTime = this.disposalTimestamps.get(uniqueId);

                // Example: a record marked at 10,000 ms for removal at 15,000 survives a pass at
                // 12,000 and is removed by the first pass at or after 15,000.
                if (scheduledTime != null && currentTime >= scheduledTime) {
                    this.players.remove(uniqueId);
                    this.disposalTimestamps.remove(uniqueId);
                    // Saved after removal so any last changes still reach the database.
                    this.updatePlayerData(record);
                    continue;
                }
            }

            this.updatePlayerData(record);
        }
    }

    /**
     * Only dirty records are queued, and the flag is cleared right after queuing, so a record
     * changed again is queued on a later pass.
     */
    public void updatePlayerData(PlayerData data) {
        if (data.isDirty()) {
            this.databaseRepository.updateLater(data.getDatabaseModel());
            data.unmarkDirty();
        }
    }

    /**
     * Reloading only flushes pending changes; the cache itself is kept.
     */
    public void reload() throws Exception {
        this.unload();
    }

    public void unload() throws Exception {
        this.updateRecords();
    }

    /**
     * Fetches the player from the database, blocking the calling thread until done; should not be called from the main thread.
     * @param player OfflinePlayer
     * @param createIfAbsent Boolean
     * @return PlayerData
     */
    public PlayerData getPlayerFromDatabaseAsync(OfflinePlayer player, boolean createIfAbsent) {
        // Blocking lookup by the UUID's string form, which is why callers run this off the main
        // thread.
        PlayerDatabaseModel databaseModel = this.databaseRepository.fetchNowBy("UniqueId", player.getUniqueId().toString());

        if (databaseModel == null && !createIfAbsent)
            return null;

        PlayerData record = null;
        if (databaseModel == null) {
            // A new record starts with id -1; once the queued insert finishes, the model's id is
            // copied back into it. temp exists because record is reassigned and can't be captured
            // by the lambda.
            record = new PlayerData(-1, player.getUniqueId(), player.getName());
            PlayerDatabaseModel model = record.getDatabaseModel();
            PlayerData temp = record;
            this.databaseRepository.insertLater(model).whenComplete((output, ignored) -> temp.setDatabaseId(model.getId()));
        } else
            record = PlayerData.from(databaseModel);

        // The stored name is replaced by the player's current name on every load.
        record.setPlayerName(player.getName());

        return record;
    }

    @Deprecated
    public PlayerData getPlayerFromDatabaseAsyncByName(String playerName) {
        // Looks up by the lowercased name, but the returned record carries the name exactly as
        // passed in.
        PlayerDatabaseModel databaseModel = this.databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());

        if (databaseModel != null) {
            PlayerData data = PlayerData.from(databaseModel);
            data.setPlayerName(playerName);
            return data;
        }
        return null;
    }

    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    public void disposeCachedPlayerData(UUID uniqueId) {
        PlayerData record = this.players.get(uniqueId);
        if (record == null)
            return;

        // Gives a five-second window in which a returning player's lookup cancels the removal.
        this.disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)); // Remove from memory in 5 seconds
    }

    /**
     * @return Future completed with the player's data once it is cached or has been fetched
     */
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        UUID uniqueId = player.getUniqueId();
        // Passing true means a miss starts a fetch, which is what puts the entry the next line
        // expects into the queue.
        PlayerData cached = this.getPlayerIfCached(player, true);

        if (cached == null) {
            Validate.isTrue(this.fetchRequestQueue.containsKey(uniqueId), "Expected request to be in queue");

            CompletableFuture<PlayerData> future = new CompletableFuture<>();
            CompletableFuture<PlayerData> fetching = this.fetchRequestQueue.get(uniqueId);
            // A separate future is handed out, so callers completing or cancelling it don't touch
            // the shared fetch.
            fetching.thenAccept(future::complete);

            return future;
        } else
            return CompletableFuture.completedFuture(cached);
    }

    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        UUID uniqueId = player.getUniqueId();
        // Any lookup revives a record that is waiting for disposal.
        this.disposalTimestamps.remove(uniqueId); // if it was scheduled to be disposed, remove it

        PlayerData data = this.players.get(uniqueId);
        if (data == null && requestCache)
            this.fetchAsyncAndCache(player);
        return data;
    }

    /**
     * A miss still starts a background fetch before the exception is thrown, so a later call can
     * succeed.
     */
    public PlayerData getCachedDataNow(Player player) {
        PlayerData data = this.getPlayerIfCached(player, true);
        if (data == null)
            throw new IllegalStateException("Player Data is not available");
        return data;
    }

    public boolean isDataCached(OfflinePlayer player) {
        return this.players.containsKey(player.getUniqueId());
    }

    public void fetchAsyncAndCache(OfflinePlayer player) {
        UUID uniqueId = player.getUniqueId();

        if (this.disposalTimestamps.containsKey(uniqueId)) { // if it was scheduled to be disposed
            long remainingTime = this.disposalTimestamps.get(uniqueId) - System.currentTimeMillis(); // time left until removal from memory
            if (remainingTime > 0)
                return; // Don't fetch it, probably already cached but waiting to get updated.
            else
                this.disposalTimestamps.remove(uniqueId); // disposal time has passed, drop the timestamp and fetch again
        }

        // computeIfAbsent makes repeated calls for the same UUID share one pending fetch instead
        // of starting another.
        this.fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            CompletableFuture<PlayerData> future = CompletableFuture.supplyAsync(() -> this.getPlayerFromDatabaseAsync(player, true));
            // After five seconds an unfinished fetch is failed with a timeout; the database call
            // keeps running, but its later result is ignored because the future is already done.
            Utilities.getSchedulerService().schedule(() -> {
                if (!future.isDone())
                    future.completeExceptionally(new TimeoutException("Timeout occurred"));
            }, 5, java.util.concurrent.TimeUnit.SECONDS);

            // Success caches the record and failure is logged; either way the queue entry is
            // dropped so the next miss starts a new fetch.
            future.whenComplete((result, throwable) -> {
                if (throwable == null)
                    this.players.put(key, result);
                else
                    Crates.getLogger().error("Error fetching player information", throwable);
                this.fetchRequestQueue.remove(key);
            });
            return future;
        });
    }

    public PhoenixCrates getPlugin() {
        return plugin;
    }

    public Map<UUID, PlayerData> getPlayers() {
        return players;
    }

    public DatabaseRepository<PlayerDatabaseModel> getDatabaseRepository() {
        return databaseRepository;
    }

    public Map<UUID, CompletableFuture<PlayerData>> getFetchRequestQueue() {
        return fetchRequestQueue;
    }

    public Map<UUID, Long> getDisposalTimestamps() {
        return disposalTimestamps;
    }
}
