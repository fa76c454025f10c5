/*
 * Keeps an in-memory cache of per-player data keyed by UUID, loads missing entries from a database
 * repository on a background executor, and queues changed records for write-back on a repeating
 * async task. Concurrent fetches for the same player share one future held in an expiring map, and
 * that future is removed once it completes; a 10-second timer fails any that are still pending.
 * Disposal is deferred: a player is stamped with a removal time five seconds ahead, and the
 * periodic task evicts and flushes the entry once that time passes, while a cached lookup cancels
 * the stamp. load must run before any fetch or flush because it creates the repository.
 */
package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.listeners.PlayersListener;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.players.PlayerDatabaseModel;
import com.norsavo.phoenixcrates.sdk.utilities.objects.ExpiringHashMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayersManager implements com.norsavo.phoenixcrates.api.managers.PlayersManager {
    private final PhoenixCrates plugin;
    private final Map<UUID, PlayerData> players;
    private DatabaseRepository<PlayerDatabaseModel> databaseRepository;
    /**
     * In-flight loads, one future per UUID, so concurrent callers share a single database read;
     * entries are also removed explicitly when their future completes.
     */
    private final ExpiringHashMap<UUID, CompletableFuture<PlayerData>> fetchRequestQueue;
    /**
     * Absolute epoch-millisecond deadlines after which updateRecords evicts the player;
     * disposeCachedPlayerData only sets one for players currently cached.
     */
    private final Map<UUID, Long> disposalTimestamps;

    public PlayersManager(PhoenixCrates plugin) {
        players = new ConcurrentHashMap<>();
        fetchRequestQueue = new ExpiringHashMap<>(5000L);
        disposalTimestamps = new ConcurrentHashMap<>();

        this.plugin = plugin;
    }

    public void load() throws Exception {
        this.databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), PlayerDatabaseModel.class);

        plugin.getEventBus().registerListener(new PlayersListener(this));
        // The repository is assigned above first because both this repeating task and every fetch
        // go through it.
        Crates.getScheduler().scheduleAsync(this::updateRecords, 100L, 100L);
    }

    private void updateRecords() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData record = entry.getValue();
            Long scheduledTime = disposalTimestamps.get(uniqueId);

            // Example: disposed at t=1000 gives a deadline of 6000, so a pass at 5999 only
            // flushes, while a pass at 6000 removes the entry and then flushes it, so its last
            // changes are still queued.
            if (scheduledTime != null && currentTime >= scheduledTime) {
                players.remove(uniqueId);
                disposalTimestamps.remove(uniqueId);
                updatePlayerData(record);
                continue;
            }

            updatePlayerData(record);
        }
    }

    public void updatePlayerData(PlayerData data) {
        // Only dirty records are queued, and clearing the flag afterwards keeps the next pass from
        // queuing the same changes again.
        if (data.isDirty()) {
            databaseRepository.updateLater(data.getDatabaseModel());
            data.unmarkDirty();
        }
    }

    public void reload() throws Exception {
        unload();
    }

    public void unload() throws Exception {
        // One final pass queues all dirty records and evicts expired disposals; reload does only
        // this and loads nothing again.
        updateRecords();
    }

    @Override
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        UUID uniqueId = player.getUniqueId();
        PlayerData cached = players.get(uniqueId);

        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }

        // computeIfAbsent hands a second caller the pending future instead of starting another
        // read for the same UUID.
        return fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            CompletableFuture<PlayerData> future = CompletableFuture.supplyAsync(() -> {
                PlayerData data = getPlayerFromDatabaseSync(player);
                // Filling the cache inside the task makes later calls return through the
                // completedFuture shortcut above.
                players.put(key, data);
                return data;
            }, Utilities.getAsyncService());

            // Schedule a timeout
            Utilities.getSchedulerService().schedule(() -> {
                // This fails only the caller's future; the background read keeps running and can
                // still put its result into the cache.
                if (!future.isDone()) {
                    future.completeExceptionally(new TimeoutException("Timeout occurred"));
                }
            }, 10000L, TimeUnit.MILLISECONDS);

            future.whenComplete((result, throwable) -> {
                if (throwable != null) {
                    Crates.getLogger().error("Error fetching player information", throwable);
                }
                // Removing the entry on success, error or timeout lets a later call start a fresh
                // load.
                fetchRequestQueue.remove(key);
            });

            return future;
        });
    }

    @Override
    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        UUID uniqueId = player.getUniqueId();
        // Any lookup, even with requestCache false, cancels a pending disposal, so a player seen
        // again within five seconds keeps their entry.
        disposalTimestamps.remove(uniqueId);
        PlayerData data = players.get(uniqueId);

        // On a miss this still returns null at once; the fetch only warms the cache for a later
        // call.
        if (data == null && requestCache) {
            fetchPlayerDataAsync(player);
        }

        return data;
    }

    @Override
    public PlayerData getCachedDataNow(Player player) {
        // The first call for an uncached player throws, but it has already started a load, so a
        // later call can succeed.
        PlayerData data = getPlayerIfCached(player, true);
        if (data == null) {
            throw new IllegalStateException("Player Data is not available");
        }

        return data;
    }

    @Override
    public boolean isDataCached(OfflinePlayer player) {
        return players.containsKey(player.getUniqueId());
    }

    private PlayerData getPlayerFromDatabaseSync(OfflinePlayer player) {
        PlayerDatabaseModel databaseModel = databaseRepository.fetchNowBy("UniqueId", player.getUniqueId().toString());
        PlayerData record;

        if (databaseModel == null) {
            // A new player keeps database id -1 until the queued insert completes and the
            // generated id is copied back; the record is returned and cached before that.
            record = new PlayerData(-1, player.getUniqueId(), player.getName());
            PlayerDatabaseModel model = record.getDatabaseModel();
            databaseRepository.insertLater(model).whenComplete((output, __) -> {
                record.setDatabaseId(model.getId());
            });
        } else {
            record = PlayerData.from(databaseModel);
        }

        // The name is refreshed from the OfflinePlayer on every load, replacing whatever name was
        // stored.
        record.setPlayerName(player.getName());
        return record;
    }

    @Deprecated
    public PlayerData getPlayerFromDatabaseAsyncByName(String playerName) {
        // Matches on the lowercased name, and the result is never put into the cache.
        PlayerDatabaseModel databaseModel = databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());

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
        // Uncached players are ignored; calling again moves the deadline to five seconds after the
        // latest call.
        if (players.containsKey(uniqueId)) {
            disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5L));
        }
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

    public ExpiringHashMap<UUID, CompletableFuture<PlayerData>> getFetchRequestQueue() {
        return fetchRequestQueue;
    }

    public Map<UUID, Long> getDisposalTimestamps() {
        return disposalTimestamps;
    }
}
