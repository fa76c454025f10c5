/*
 * Keeps per-player data in an in-memory cache, loads it from a chain of data layers on demand, and
 * writes changes back from a repeating asynchronous sweep. load() must run first, because it
 * creates the repository and the direct database layer, registers the listener and schedules
 * updateRecords with a delay and period of 100. Each sweep saves dirty records, or evicts and
 * disposes a record once its disposal timestamp has passed. The players, disposalTimestamps and
 * savesInFlight collections are shared between the sweep, the fetch path and the async completion
 * callbacks. savesInFlight ensures at most one save or dispose runs per UUID at a time.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayersManager implements com.norsavo.phoenixcrates.api.managers.PlayersManager {
    @Getter
    private final PhoenixCrates plugin;
    @Getter
    private final Map<UUID, PlayerData> players;
    @Getter
    private DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository;
    @Getter
    private PlayerDataLayer playerDataLayer;
    @Getter
    private final ExpiringHashMap<UUID, CompletableFuture<PlayerData>> fetchRequestQueue;
    @Getter
    private final Map<UUID, Long> disposalTimestamps;
    @Getter
    private final Set<UUID> savesInFlight = ConcurrentHashMap.newKeySet();

    public PlayersManager(PhoenixCrates plugin) {
        this.players = new ConcurrentHashMap<>();
        this.fetchRequestQueue = new ExpiringHashMap<>(5000L); // 5 secs
        this.disposalTimestamps = new ConcurrentHashMap<>();
        this.plugin = plugin;
    }

    /**
     * playerDataLayer and databaseRepository stay null until this runs, so any fetch or sweep
     * before load() fails.
     */
    public void load() throws Exception {
        databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), PlayerDatabaseModelImpl.class);

        playerDataLayer = new DirectDatabaseLayer(databaseRepository);

        plugin.getEventBus().registerListener(new PlayersListener(this));
        Crates.getScheduler().scheduleAsync(this::updateRecords, 100L, 100L);
    }

    private void updateRecords() {
        long currentTime = System.currentTimeMillis();

        // The map is concurrent, so the removals below do not break this iteration.
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData record = entry.getValue();

            // Check if the disposal time has passed for this player
            Long scheduledTime = disposalTimestamps.get(uniqueId);
            // Example: a disposal scheduled at 1000 + 5000 = 6000 ms makes a sweep at 5999 only
            // save the record, while a sweep at 6000 or later disposes it.
            if (scheduledTime != null && currentTime >= scheduledTime) {
                // Only one disposal per uuid is active. The disposal completion stage allows
                // retrying if something didn't work well.
                if (!savesInFlight.add(uniqueId)) {
                    continue;
                }
                // Removing the record before the async dispose means lookups no longer return it.
                // If the dispose fails, the callback re-inserts it.
                players.remove(uniqueId);
                disposalTimestamps.remove(uniqueId);
                disposePlayerData(record);
            } else {
                // Regular update logic
                updatePlayerData(record);
            }
        }
    }

    /**
     * Callers must already have added the UUID to savesInFlight; the completion callback is what
     * releases it.
     */
    private void disposePlayerData(PlayerData data) {
        UUID uniqueId = data.getUniqueId();
        boolean isDirty = data.isDirty();
        PlayerDatabaseModelImpl model = data.getDatabaseModel();

        if (isDirty) {
            // The flag is cleared before the async write and restored only if the write fails.
            data.unmarkDirty();
        }

        // Drain the module queues up front; a module that is still dirty afterwards
        // keeps the data cached for another attempt.
        boolean modulePending = false;
        for (DataModule<?> module : data.getModules().values()) {
            module.onSave();
            if (module.isDirty()) {
                modulePending = true;
            }
        }
        final boolean retainForModules = modulePending;

        // On success with no dirty module the record stays evicted. Otherwise it is re-cached and
        // disposal is retried five seconds later, so unsaved data is not dropped.
        playerDataLayer.dispose(uniqueId, model, isDirty).whenComplete((v, error) -> {
            savesInFlight.remove(uniqueId);
            if (error == null && !retainForModules) return;

            // Keep the data so it is not lost; a later sweep retries the dispose.
            if (error != null && isDirty) data.markDirty();
            // putIfAbsent lets a record that a new fetch cached meanwhile take precedence over
            // this stale copy.
            players.putIfAbsent(uniqueId, data);
            disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));

            if (error != null) {
                Crates.getLogger().error("Could not dispose player data for " + uniqueId + ", keeping it cached for another attempt", error);
            } else {
                Crates.getLogger().warn("Player data for " + uniqueId + " still has unsaved modules, keeping it cached for another attempt");
            }
        });
    }

    public void updatePlayerData(PlayerData data) {
        // If a save is already running, the dirty flag stays set and the next sweep tries again.
        if (data.isDirty() && savesInFlight.add(data.getUniqueId())) {
            // Clearing the flag before the write means a markDirty made while the write runs
            // survives to the next sweep.
            data.unmarkDirty(); // reset state
            playerDataLayer.update(data.getDatabaseModel()).whenComplete((v, error) -> {
                savesInFlight.remove(data.getUniqueId());
                if (error != null) {
                    data.markDirty();
                    Crates.getLogger().error("Could not save player data for " + data.getUniqueId() + ", keeping it queued for the next save", error);
                }
            });
        }

        // Modules are saved on every sweep, whether or not the record itself was dirty.
        for (DataModule<?> module : data.getModules().values()) {
            module.onSave();
        }
    }

    public void reload() throws Exception {
        unload();
    }

    /**
     * Runs one sweep synchronously, but the saves and disposals it starts still finish
     * asynchronously.
     */
    public void unload() throws Exception {
        updateRecords();
    }

    @Override
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        UUID uniqueId = player.getUniqueId();
        PlayerData cached = players.get(uniqueId);
        if (cached != null) return CompletableFuture.completedFuture(cached);
        // Only the first caller for a UUID builds the future; later callers get the same one until
        // it completes.
        return fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            CompletableFuture<PlayerData> future = playerDataLayer.fetchByUniqueId(uniqueId).thenApply(model -> {
                // No stored row was found, so a record with id -1 is created and inserted in the
                // background. The real id is copied over when the insert completes, even if the
                // insert failed.
                if (model == null) {
                    // Create new database model
                    PlayerData data = new PlayerData(-1, uniqueId, player.getName());
                    PlayerDatabaseModelImpl databaseData = data.getDatabaseModel();
                    playerDataLayer.insert(databaseData)
                            .whenComplete((v, error) -> data.setDatabaseId(databaseData.getId()));
                    return data;
                } else {
                    PlayerData data = PlayerData.from(model);
                    data.setPlayerName(player.getName()); // Ensure loaded data is up-to-date
                    for (DataModule<?> module : data.getModules().values()) {
                        module.onLoad();
                    }
                    return data;
                }
            }).thenApply(data -> {
                // The record is cached only after loading succeeds; a failed fetch leaves the
                // cache untouched.
                players.put(key, data);
                return data;
            });

            // The timeout only logs a warning and does not cancel or retry the fetch.
            long fetchTimeout = Crates.getConfiguration().getDatabase().getFetchTimeout();
            Utilities.getSchedulerService().schedule(() -> {
                if (!future.isDone()) {
                    Crates.getLogger().warn(uniqueId + ": Data fetch is taking longer than " + fetchTimeout + "ms - still waiting on the database, not retrying.");
                }
            }, fetchTimeout, TimeUnit.MILLISECONDS);

            future.whenComplete((playerData, throwable) -> {
                if (throwable != null) {
                    Crates.getLogger().error("Error fetching player information", throwable);
                }
                // Removing the entry on both success and failure lets a later call start a fresh
                // fetch.
                fetchRequestQueue.remove(key);
            });

            return future;
        });
    }

    @Override
    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        UUID uniqueId = player.getUniqueId();
        // Any access through here cancels a scheduled disposal, which keeps the data of a player
        // who returned.
        disposalTimestamps.remove(uniqueId);
        PlayerData data = players.get(uniqueId);
        // Returns null right away; the fetch it starts fills the cache later.
        if (data == null && requestCache) fetchPlayerDataAsync(player);
        return data;
    }

    @Override
    public PlayerData getCachedDataNow(Player player) {
        // Throws when the record is not cached yet, although the call still starts a fetch for
        // later.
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

    @Override
    public void setPlayerDataLayer(PlayerDataLayer layer) {
        // The new layer wraps the current one, so layers stack. Passing null discards every added
        // layer and goes back to a single direct database layer.
        if (layer != null) {
            layer.setNextLayer(playerDataLayer);
            playerDataLayer = layer;
        } else {
            playerDataLayer = new DirectDatabaseLayer(databaseRepository);
        }
    }

    @Deprecated
    private PlayerData getPlayerFromDatabaseSync(OfflinePlayer player) {
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy("UniqueId", player.getUniqueId().toString());
        PlayerData record;
        if (databaseModel == null) {
            record = new PlayerData(-1, player.getUniqueId(), player.getName());
            PlayerDbModel model = record.getDatabaseModel();
            // The id is read from the model once the repository has persisted it.
            databaseRepository.insertLater((PlayerDatabaseModelImpl) model)
                    .whenComplete((output, __) -> record.setDatabaseId(model.getId()));
        } else {
            record = PlayerData.from(databaseModel);
            for (DataModule<?> module : record.getModules().values())
                module.onLoad();
        }
        record.setPlayerName(player.getName()); // Ensure loaded data is up-to-date
        return record;
    }

    @Deprecated
    public PlayerData getPlayerFromDatabaseAsyncByName(String playerName) {
        // Looks the player up by lower-cased name; the record it returns is not added to the
        // cache.
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());

        // Player is not available.
        if (databaseModel == null) {
            return null;
        }

        PlayerData data = PlayerData.from(databaseModel);
        data.setPlayerName(playerName);
        return data;
    }

    /**
     * Returns null when no row matches or the row has no UUID; UUID.fromString throws on a
     * malformed stored value.
     */
    public UUID fetchUuidByPlayerName(String playerName) {
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy(
                "PlayerName",
                playerName.toLowerCase()
        );

        // Player is not available.
        if (databaseModel == null || databaseModel.getUniqueId() == null) {
            return null;
        }

        return UUID.fromString(databaseModel.getUniqueId());
    }

    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    /**
     * With the Redis addon enabled, the record is disposed immediately when no save is running;
     * otherwise it is stamped with the current time so the next sweep disposes it. Without Redis
     * it gets a five-second grace period, for example a stamp of now + 5000 ms.
     */
    public void disposeCachedPlayerData(UUID uniqueId) {
        PlayerData cached = players.get(uniqueId);
        if (cached != null) {
            if (plugin.getAddonRegistry().isAddonEnabled("Redis")) {
                if (savesInFlight.add(uniqueId)) {
                    players.remove(uniqueId);
                    disposePlayerData(cached);
                } else {
                    disposalTimestamps.put(uniqueId, System.currentTimeMillis());
                }
            } else {
                disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
            }
        }
    }

    @Deprecated
    public List<PlayerData> getAllPlayerDataFromDatabase() {
        List<PlayerDatabaseModelImpl> models = databaseRepository.fetchAllNow();
        List<PlayerData> players = new ArrayList<>();

        for (PlayerDbModel model : models) {
            UUID uniqueId = UUID.fromString(model.getUniqueId());
            PlayerData data = this.players.get(uniqueId);
            if (data == null) {
                data = PlayerData.from(model);
            }
            players.add(data);
        }

        return players;
    }

}
