package com.norsavo.phoenixcrates.api.player;

import org.jetbrains.annotations.ApiStatus;

/**
 * Interface representing player data.
 */
@ApiStatus.Experimental
public interface PlayerData {
}
