/*
 * Implements the player data layer directly on a repository of PlayerDatabaseModelImpl records:
 * inserts and updates go to its deferred calls, and lookups run on the shared async executor.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.Setter;

@Getter
public class DirectDatabaseLayer implements PlayerDataLayer {
    private final DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository;
    @Setter
    private PlayerDataLayer nextLayer;

    public DirectDatabaseLayer(DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    @Override
    public CompletableFuture<PlayerDbModel> insert(PlayerDbModel model) {
        // A model that is not a PlayerDatabaseModelImpl fails this cast and throws before any
        // future exists. The repository's result is dropped and the caller's own model is
        // returned.
        return databaseRepository.insertLater((PlayerDatabaseModelImpl) model)
                .thenApply(ignored -> model);
    }

    @Override
    public CompletableFuture<Void> update(PlayerDbModel model) {
        return databaseRepository.updateLater((PlayerDatabaseModelImpl) model)
                .thenApply(ignored -> null);
    }

    @Override
    public CompletableFuture<PlayerDbModel> fetchByUniqueId(UUID uniqueId) {
        // Matches the UniqueId column against the UUID's string form. A null uniqueId fails inside
        // the task, so the future completes exceptionally.
        return CompletableFuture.supplyAsync(() -> databaseRepository.fetchNowBy("UniqueId", uniqueId.toString()), Utilities.getAsyncService());
    }
}
