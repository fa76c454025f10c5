/*
 * Engine-specific crate data that reports which engine type it belongs to.
 */
package com.norsavo.phoenixcrates.internal.others.crate.engine;

public interface EngineData {

    EngineType getType();

}
