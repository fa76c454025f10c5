/*
 * Declares a crate's hologram settings: an offset, free keyed values, the engine in use and the
 * identifier of a linked hologram.
 */
package com.norsavo.phoenixcrates.api.crate.hologram;

public interface HologramProperties {
    double getOffset();

    void setOffset(double offset);

    Object get(String key);

    void set(String key, Object value);

    // Engine selection / linking:
    HologramEngine getEngine();

    void setEngine(HologramEngine engine);

    String getLinkedHologram();

    void setLinkedHologram(String linkedHologram);
}
