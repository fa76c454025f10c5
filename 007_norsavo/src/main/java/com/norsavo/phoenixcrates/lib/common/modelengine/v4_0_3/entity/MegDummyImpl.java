/*
 * Forwards position and rotation updates to a wrapped engine Dummy entity through MegDummy. The
 * setters only pass values on and add no checks of their own.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegDummy;
import com.ticxo.modelengine.api.entity.Dummy;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class MegDummyImpl implements MegDummy {

    private final Dummy<?> object;

    public MegDummyImpl(Dummy<?> object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public void setLocation(Location location) {
        this.object.setLocation(location);
    }

    /**
     * Body yaw, head yaw and head pitch are set independently, so a caller turning the whole
     * entity has to call each setter it needs.
     */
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
