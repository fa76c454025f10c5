package com.norsavo.phoenixcrates.api.player;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * A layer for managing player data in a persistent storage system.
 * <p>
 * This interface provides:
 * <ul>
 *   <li>Methods to fetch player data asynchronously.</li>
 *   <li>Hooks for inserting and updating records.</li>
 *   <li>A link to the next layer in a chain of layers.</li>
 *   <li>Disposal of a player's data, writing it when dirty.</li>
 * </ul>
 * </p>
 */

public interface PlayerDataLayer {
    /**
     * Fetches player data by UUID asynchronously.
     *
     * @param uniqueId The {@link UUID} of the player whose data is being fetched.
     * @return A {@link CompletableFuture} that returns the player data.
     */
    CompletableFuture<? extends PlayerDbModel> fetchByUniqueId(UUID uniqueId);

    /**
     * Inserts the given player data into the storage.
     *
     * @param playerData The player data to insert.
     * @param <T> The type of player data.
     * @return A {@link CompletableFuture} that returns the inserted player data.
     */
    <T extends PlayerDbModel> CompletableFuture<T> insert(T playerData);

    /**
     * Updates existing player data in the storage.
     *
     * @param playerData The player data to update.
     * @param <T> The type of player data.
     * @return A {@link CompletableFuture} that completes when the update is done.
     */
    <T extends PlayerDbModel> CompletableFuture<Void> update(T playerData);

    /**
     * Assigns the next layer in the chain.
     *
     * @param next The next {@link PlayerDataLayer}.
     */
    void setNextLayer(PlayerDataLayer next);

    /**
     * Retrieves the next layer in the chain.
     *
     * @return The next {@link PlayerDataLayer}.
     */
    PlayerDataLayer getNextLayer();

    /**
     * Updates the given model in storage when it is dirty; otherwise completes immediately.
     */
    default CompletableFuture<Void> dispose(
            UUID uniqueId,
            PlayerDbModel model,
            boolean isDirty
    ) {
        // Both checks are needed. A clean model skips the write, and a null model never reaches
        // update, even when it is flagged dirty.
        if (isDirty && model != null) {
            // Returns the update future itself, so callers wait on the actual write. The uniqueId
            // argument is not used by this default.
            return this.update(model);
        }
        // Nothing to write. An already completed future lets callers chain on dispose the same way
        // in both cases.
        return CompletableFuture.completedFuture(null);
    }
}
