/*
 * Exposes a hologram's type, its offset and arbitrary named properties, each readable and
 * writable.
 */
package com.norsavo.phoenixcrates.api.crate.hologram;

public interface HologramProperties {

    HologramType getType();

    void setType(HologramType type);

    double getOffset();

    void setOffset(double offset);

    Object get(String propertyName);

    void set(String propertyName, Object value);

}
