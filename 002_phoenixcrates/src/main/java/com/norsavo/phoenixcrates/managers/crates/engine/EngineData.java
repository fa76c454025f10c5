/*
 * Narrows the API's EngineData so getType and clone return this package's own types.
 */
package com.norsavo.phoenixcrates.managers.crates.engine;

public abstract class EngineData implements com.norsavo.phoenixcrates.api.crate.engine.EngineData {
    @Override
    public abstract EngineType getType();
    @Override
    public abstract EngineData clone();
}
