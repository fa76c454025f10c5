package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

import org.bukkit.Location;

/**
 * An entity-less base: only a place and rotations.
 */
public interface MegDummy {

    void setLocation(Location location);

    void setYBodyRot(float rotation);

    void setYHeadRot(float rotation);

    void setXHeadRot(float rotation);
}
