/*
 * Declares experimental data that can report the EngineType it belongs to.
 */
package com.norsavo.phoenixcrates.api.crate.engine;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface EngineData {

    EngineType getType();

}
