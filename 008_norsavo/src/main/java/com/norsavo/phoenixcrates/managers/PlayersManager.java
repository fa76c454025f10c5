/*
 * Keeps each player's data in memory, loading it through a replaceable data layer and writing it
 * back from a repeating async task. fetchPlayerDataAsync fills the players map, and callers asking
 * for the same player while a fetch is running share one future through fetchRequestQueue.
 * disposeCachedPlayerData only stamps a due time into disposalTimestamps, and updateRecords later
 * evicts and disposes due records while saving the others. The save paths claim a player in
 * savesInFlight before writing and release it when the write completes, so they do not overlap.
 * load must run first because it creates the repository and the layer every other path uses.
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

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayersManager implements com.norsavo.phoenixcrates.api.managers.PlayersManager {
    @Getter private final PhoenixCrates plugin;
    @Getter private final Map<UUID, PlayerData> players;
    @Getter private DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository;

    @Getter private PlayerDataLayer playerDataLayer;

    /**
     * Fetches that are still running, keyed by player, so concurrent callers get the same future;
     * each entry is removed when its future completes.
     */
    @Getter private final ExpiringHashMap<UUID, CompletableFuture<PlayerData>> fetchRequestQueue;
    /**
     * Epoch millis at or after which updateRecords evicts and disposes the player;
     * getPlayerIfCached deletes the entry, which cancels a pending disposal.
     */
    @Getter private final Map<UUID, Long> disposalTimestamps;
    // Players whose data is currently being written; only one write per player runs at a time.
    @Getter private final Set<UUID> savesInFlight = ConcurrentHashMap.newKeySet();

    public PlayersManager(PhoenixCrates plugin) {
        this.players = new ConcurrentHashMap<>();
        this.fetchRequestQueue = new ExpiringHashMap<>(5000);
        this.disposalTimestamps = new ConcurrentHashMap<>();
        this.plugin = plugin;
    }

    /**
     * The repository and data layer are created before the listener, the repeating task and the
     * fetches start, because all of them call into playerDataLayer.
     */
    public void load() throws Exception {
        this.databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), PlayerDatabaseModelImpl.class);
        this.playerDataLayer = new DirectDatabaseLayer(databaseRepository);

        plugin.getEventBus().registerListener(new PlayersListener(this));
        Crates.getScheduler().scheduleAsync(this::updateRecords, 100L, 100L);

        // Players already online when load runs get their data fetched here.
        for(Player player : Bukkit.getOnlinePlayers()) {
            fetchPlayerDataAsync(player);
        }
    }

    /**
     * Each cached record is either disposed, if its due time has passed, or handed to
     * updatePlayerData for a routine save.
     */
    private void updateRecords() {
        long currentTime = System.currentTimeMillis();

        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData record = entry.getValue();

            Long scheduledTime = disposalTimestamps.get(uniqueId);
            if (scheduledTime != null && currentTime >= scheduledTime) {
                // Skip while another write for this player is still running.
                if (!savesInFlight.add(uniqueId)) {
                    // Nothing is removed on this path, so the record and its due time stay in
                    // place and the next run tries again.
                    continue;
                }
                // The record leaves the cache before the write starts; the savesInFlight claim
                // taken above is released in disposePlayerData's completion callback.
                players.remove(uniqueId);
                disposalTimestamps.remove(uniqueId);
                disposePlayerData(record);
            } else {
                updatePlayerData(record);
            }
        }
    }

    /**
     * Saves and releases a player's data, caching it again for a later attempt
     * if the write fails or modules are still unsaved.
     * @param data the PlayerData object.
     */
    private void disposePlayerData(PlayerData data) {
        UUID uniqueId = data.getUniqueId();
        // The dirty flag is captured and cleared before the write, so a failed write can restore
        // it below.
        boolean isDirty = data.isDirty();
        PlayerDatabaseModelImpl model = data.getDatabaseModel();
        if (isDirty) data.unmarkDirty();

        // Any module that is still dirty after onSave keeps the record cached even if the database
        // write succeeds.
        boolean modulePending = false;
        for (DataModule<?> module : data.getModules().values()) {
            module.onSave();
            if (module.isDirty()) modulePending = true;
        }
        final boolean retainForModules = modulePending;

        playerDataLayer.dispose(uniqueId, model, isDirty)
                .whenComplete((ignored, error) -> {
                    savesInFlight.remove(uniqueId);
                    // A successful write with no pending modules leaves the record released for
                    // good.
                    if (error == null && !retainForModules) return;

                    // Dirty is restored only when the write failed and the record was dirty
                    // before. putIfAbsent keeps any record a newer fetch has cached meanwhile, and
                    // this copy is then dropped. The new due time is 5 seconds from now, so
                    // updateRecords retries after that.
                    if (error != null && isDirty) data.markDirty();
                    players.putIfAbsent(uniqueId, data);
                    // Give this disposal attempt a little time before another one runs
                    disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));

                    if (error != null) {
                        Crates.getLogger().error("Could not dispose player data for " + uniqueId
                                + ", keeping it cached for another attempt", error);
                    } else {
                        Crates.getLogger().warn("Player data for " + uniqueId
                                + " still has unsaved modules, keeping it cached for another attempt");
                    }
                });
    }

    /**
     * Updates the player data by saving the database model if it is dirty
     * and saving its associated modules.
     * @param data the PlayerData object.
     */
    public void updatePlayerData(PlayerData data) {
        // The write is skipped when the record is clean or another write holds the claim; in the
        // second case the record stays dirty and the next run saves it. Modules are saved on every
        // call either way.
        if (data.isDirty() && savesInFlight.add(data.getUniqueId())) {
            data.unmarkDirty();
            PlayerDatabaseModelImpl model = data.getDatabaseModel();

            playerDataLayer.update(model)
                    .whenComplete((ignored, error) -> {
                        savesInFlight.remove(data.getUniqueId());
                        if (error != null) {
                            // Marking dirty again makes the next updateRecords run retry the
                            // write.
                            data.markDirty();
                            Crates.getLogger().error("Could not save player data for " + data.getUniqueId()
                                    + ", keeping it queued for the next save", error);
                        }
                    });
        }

        for (DataModule<?> module : data.getModules().values()) {
            module.onSave();
        }
    }

    /**
     * Saves player data now, waiting until no write for this player is running.
     */
    public CompletableFuture<Void> saveNow(PlayerData data) {
        // The returned future completes after both the model write and the module saves finish,
        // and completes exceptionally if either fails.
        CompletableFuture<Void> done = new CompletableFuture<>();
        saveWhenIdle(data, done);
        return done;
    }

    private void saveWhenIdle(PlayerData data, CompletableFuture<Void> done) {
        UUID uniqueId = data.getUniqueId();
        // When another write holds the claim, the attempt is repeated every 50 ms until the claim
        // is free, with no limit on tries.
        if (!savesInFlight.add(uniqueId)) {
            Utilities.getSchedulerService().schedule(
                    () -> saveWhenIdle(data, done), 50, TimeUnit.MILLISECONDS);
            return;
        }

        boolean dirty = data.isDirty();
        CompletableFuture<Void> write;
        // Only the dirty branch calls the layer, so a synchronous throw here means the record was
        // dirty. The claim is released, dirty is restored and the failure is passed to the caller.
        try {
            if (dirty) {
                data.unmarkDirty();
                write = playerDataLayer.update(data.getDatabaseModel());
            } else {
                write = CompletableFuture.completedFuture(null);
            }
        } catch (RuntimeException e) {
            savesInFlight.remove(uniqueId);
            data.markDirty();
            done.completeExceptionally(e);
            return;
        }

        // Modules are saved on the async service once the write has finished.
        write.thenRunAsync(() -> {
            for (DataModule<?> module : data.getModules().values()) {
                module.onSave();
            }
        }, Utilities.getAsyncService())
                .whenComplete((ignored, error) -> {
                    savesInFlight.remove(uniqueId);
                    if (error != null) {
                        if (dirty) data.markDirty();
                        Crates.getLogger().error("Could not save player data for " + uniqueId
                                + ", keeping it queued for the next save", error);
                        done.completeExceptionally(error);
                        return;
                    }

                    done.complete(null);
                });
    }

    /**
     * Reloading just runs one updateRecords pass through unload: due disposals happen and dirty
     * records are saved.
     */
    public void reload() throws Exception {
        unload();
    }

    public void unload() throws Exception {
        updateRecords();
    }

    @Override
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        UUID uniqueId = player.getUniqueId();

        // Return the cached player data if present
        PlayerData cached = players.get(uniqueId);
        // A cached record is returned at once without touching the fetch queue.
        if(cached != null) {
            return CompletableFuture.completedFuture(cached);
        }

        // computeIfAbsent makes callers that arrive while a fetch is pending share that one
        // future.
        return fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            // Start asynchronous database fetch
            CompletableFuture<PlayerData> future = playerDataLayer.fetchByUniqueId(uniqueId).thenApply(databaseModel -> {
                // With no stored row, a new record starts with database id -1 and its insert is
                // not awaited; the id is copied from the model when the insert completes, whether
                // or not it succeeded.
                if(databaseModel == null) {
                    PlayerData newData = new PlayerData(-1, uniqueId, player.getName());
                    PlayerDatabaseModelImpl model = newData.getDatabaseModel();
                    playerDataLayer.insert(model).whenComplete((inserted, __) -> {
                        newData.setDatabaseId(model.getId());
                    });

                    newData.loadModules();
                    return newData;
                } else {
                    PlayerData data = PlayerData.from(databaseModel);
                    data.setPlayerName(player.getName());
                    data.loadModules();
                    return data;
                }
            }).thenApply(data -> {
                // The record is cached only after its modules are loaded.
                players.put(key, data);
                return data;
            });

            // Passing the timeout only logs a warning; the fetch is neither cancelled nor retried.
            long fetchTimeout = Crates.getConfiguration().getDatabase().getFetchTimeout();
            Utilities.getSchedulerService().schedule(() -> {
                if (!future.isDone()) {
                    Crates.getLogger().warn(uniqueId + ": Data fetch is taking longer than " +
                            fetchTimeout + "ms - still waiting on the database, not retrying.");
                }
            }, fetchTimeout, TimeUnit.MILLISECONDS);

            future.whenComplete((result, throwable) -> {
                if (throwable != null) {
                    Crates.getLogger().error("Error fetching player information", throwable);
                }
                // Removal happens on failure too, so a later call after a failed fetch starts a
                // new one.
                fetchRequestQueue.remove(key);
            });

            return future;
        });
    }

    @Override
    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        UUID uniqueId = player.getUniqueId();
        // Any lookup cancels a pending disposal. When requestCache is set and nothing is cached, a
        // fetch starts and null is still returned.
        disposalTimestamps.remove(uniqueId);

        PlayerData data = players.get(uniqueId);

        if (data != null) {
            return data;
        } else if(requestCache) {
            fetchPlayerDataAsync(player);
        }
        return null;
    }
    @Override
    public PlayerData getCachedDataNow(Player player) {
        // Throws while the fetch triggered here is still running, so a caller can fail even though
        // the data arrives shortly after.
        PlayerData data = getPlayerIfCached(player, true);
        if(data == null) {
            throw new IllegalStateException("Player Data is not available");
        }
        return data;
    }
    @Override
    public boolean isDataCached(OfflinePlayer player) { return players.containsKey(player.getUniqueId()); }

    @Override
    public void setPlayerDataLayer(PlayerDataLayer layer) {
        // A new layer is chained in front of the current one; passing null resets to a direct
        // database layer and drops any chained layers.
        if(layer != null) {
            layer.setNextLayer(playerDataLayer);
            this.playerDataLayer = layer;
        } else {
            this.playerDataLayer = new DirectDatabaseLayer(databaseRepository);
        }
    }

    @Deprecated
    private PlayerData getPlayerFromDatabaseSync(OfflinePlayer player) {
        // Blocks on the repository and loads modules, unlike the by-name lookups below.
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy("UniqueId", player.getUniqueId().toString());
        PlayerData record;
        if(databaseModel == null) {
            record = new PlayerData(-1, player.getUniqueId(), player.getName());
            PlayerDbModel model = record.getDatabaseModel();
            databaseRepository.insertLater((PlayerDatabaseModelImpl) model).whenComplete((output, __) -> {
                record.setDatabaseId(model.getId());
            });
        } else {
            record = PlayerData.from(databaseModel);
        }
        record.loadModules();
        record.setPlayerName(player.getName());
        return record;
    }

    @Deprecated
    public PlayerData getPlayerFromDatabaseAsyncByName(String playerName) {
        // Looks up by the lowercased name; the result is neither cached nor given loaded modules,
        // and keeps the name as passed in.
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());
        if(databaseModel != null) {
            PlayerData data = PlayerData.from(databaseModel);
            data.setPlayerName(playerName);
            return data;
        }
        return null;
    }

    /**
     * Returns null when no row exists or it has no UUID; a malformed stored UUID makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public UUID fetchUuidByPlayerName(String playerName) {
        PlayerDbModel databaseModel = databaseRepository.fetchNowBy("PlayerName", playerName.toLowerCase());
        if (databaseModel != null && databaseModel.getUniqueId() != null) {
            return UUID.fromString(databaseModel.getUniqueId());
        }
        return null;
    }

    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    public void disposeCachedPlayerData(UUID uniqueId) {
        PlayerData cached = players.get(uniqueId);
        if(cached != null) {
            // Dispose right away if Redis is enabled.
            if (plugin.getAddonRegistry().isAddonEnabled("Redis")) {
                // Disposes now if the claim is free; otherwise the due time is set to now so the
                // next updateRecords run retries.
                if (savesInFlight.add(uniqueId)) {
                    players.remove(uniqueId);
                    disposePlayerData(cached);
                } else {
                    disposalTimestamps.put(uniqueId, System.currentTimeMillis());
                }
            } else {
                // Let the cleaner dispose the data after a short grace period.
                disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
            }
        }
    }

    @Deprecated
    public List<PlayerData> getAllPlayerDataFromDatabase() {
        List<PlayerDatabaseModelImpl> models = databaseRepository.fetchAllNow();
        List<PlayerData> playersData = new ArrayList<>();
        for(PlayerDbModel model : models) {
            UUID uniqueId = UUID.fromString(model.getUniqueId());
            PlayerData data = players.get(uniqueId);
            if (data == null) {
                data = PlayerData.from(model);
            }
            playersData.add(data);
        }
        return playersData;
    }
}
