package com.norsavo.phoenixcrates.api.crate.engine;

/**
 * Engine settings of a crate type. getType names the engine they belong to.
 */
public interface EngineData {

    /**
     * Returns the type of the engine data.
     *
     * @return The type of the engine data.
     */
    EngineType getType();

}
