/*
 * Connects the player data layer contract straight to a database repository, and every operation
 * returns a CompletableFuture. Lookups run the repository's blocking query on the shared async
 * executor. Writes go through the repository's own deferred insert and update methods. A
 * next-layer link is stored for callers, but no method here reads it.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class DirectDatabaseLayer implements PlayerDataLayer {
	
	/**
	 * Typed to the concrete model class, so the write methods must cast the interface model they
	 * receive.
	 */
	private final DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository;
	private PlayerDataLayer nextLayer;
	
	public DirectDatabaseLayer(DatabaseRepository<PlayerDatabaseModelImpl> databaseRepository) {
		this.databaseRepository = databaseRepository;
	}

	@Override
	public CompletableFuture<PlayerDbModel> fetchByUniqueId(UUID uniqueId) {
		// fetchNowBy is the blocking call, so it is wrapped in supplyAsync to keep it off the
		// caller's thread; the "UniqueId" column is matched against the UUID's string form.
		return CompletableFuture.supplyAsync(() ->
				databaseRepository.fetchNowBy("UniqueId", uniqueId.toString()),
				Utilities.getAsyncService()
		);
	}

	@Override
	public CompletableFuture<Void> update(PlayerDbModel model) {
		// A model of any other PlayerDbModel type makes the cast throw before a future exists; the
		// repository's result is dropped so callers only learn of completion.
		return databaseRepository.updateLater((PlayerDatabaseModelImpl) model)
				.thenApply(result -> null);
	}
	
	@Override
	public CompletableFuture<PlayerDbModel> insert(PlayerDbModel model) {
		// Completes with the same instance that was passed in, not with an object read back from
		// the repository.
		return databaseRepository.insertLater((PlayerDatabaseModelImpl) model)
				.thenApply(result -> model);
	}

	public DatabaseRepository<PlayerDatabaseModelImpl> getDatabaseRepository() {
		return databaseRepository;
	}

	@Override
	public PlayerDataLayer getNextLayer() {
		return nextLayer;
	}

	@Override
	public void setNextLayer(PlayerDataLayer nextLayer) {
		this.nextLayer = nextLayer;
	}
}
