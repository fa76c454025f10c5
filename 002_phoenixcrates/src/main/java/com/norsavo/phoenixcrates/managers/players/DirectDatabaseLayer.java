/*
 * Implements the player data layer directly on a database repository. Inserts and updates hand the
 * model to the repository's asynchronous methods and reshape their results to fit the interface. A
 * lookup by unique id runs the repository's blocking fetch on the shared async executor. Lombok
 * adds getters for both fields and a setter for nextLayer.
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
        // The cast fails with ClassCastException on the caller's thread, before any future exists,
        // if the model is not a PlayerDatabaseModelImpl. The repository's result is discarded and
        // the same model instance is returned.
        return databaseRepository.insertLater((PlayerDatabaseModelImpl) model)
                .thenApply(result -> model);
    }

    @Override
    public CompletableFuture<Void> update(PlayerDbModel model) {
        // The repository's result is mapped to null so the future fits the Void signature.
        return databaseRepository.updateLater((PlayerDatabaseModelImpl) model)
                .thenApply(result -> null);
    }

    @Override
    public CompletableFuture<PlayerDbModel> fetchByUniqueId(UUID uniqueId) {
        // fetchNowBy blocks, so supplyAsync runs it on the async executor. A null uniqueId fails
        // inside the supplier, which completes the future exceptionally instead of throwing.
        return CompletableFuture.supplyAsync(
                () -> databaseRepository.fetchNowBy("UniqueId", uniqueId.toString()),
                Utilities.getAsyncService()
        );
    }
}
