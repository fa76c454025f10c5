/*
 * Forwards location and body and head rotation updates to a ModelEngine Dummy. Each setter passes
 * its value through unchanged, with no conversion or range check.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegDummy;
import com.ticxo.modelengine.api.entity.Dummy;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class MegDummyImpl implements MegDummy {

    /**
     * The wildcard type accepts any Dummy. A null one is rejected at construction, and Lombok
     * exposes it through getObject().
     */
    private final Dummy<?> object;

    public MegDummyImpl(Dummy<?> object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public void setLocation(Location location) {
        this.object.setLocation(location);
    }

    @Override
    public void setYBodyRot(float rotation) {
        this.object.setYBodyRot(rotation);
    }

    @Override
    public void setYHeadRot(float rotation) {
        this.object.setYHeadRot(rotation);
    }

    @Override
    public void setXHeadRot(float rotation) {
        this.object.setXHeadRot(rotation);
    }
}
