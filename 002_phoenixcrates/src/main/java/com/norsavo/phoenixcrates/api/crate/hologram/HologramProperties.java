/*
 * Contract for a numeric offset plus any values stored under string keys.
 */
package com.norsavo.phoenixcrates.api.crate.hologram;

public interface HologramProperties {

    double getOffset();

    void setOffset(double offset);

    Object get(String key);

    void set(String key, Object value);

}
