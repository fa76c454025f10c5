package com.norsavo.phoenixcrates.api.crate.engine.model;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Callback executed when a player clicks a spawned model.
 */
@ApiStatus.Experimental
@FunctionalInterface
public interface CrateModelClickHandler {

    /**
     * The clicking player is never null; leftClick separates left clicks from other clicks.
     */
    void onClick(@NotNull Player player, boolean leftClick);

}
