/*
 * Lets callers steer where a modeled entity faces. It passes look-at coordinates, pitch, body yaw
 * and head yaw to the engine's look controller without converting or validating the values.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.Objects;

public class MegLookControllerImpl implements MegLookController {

    private final LookController object;

    public MegLookControllerImpl(LookController object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public void lookAt(double x, double y, double z) {
        // The coordinates are passed through unchanged as doubles.
        this.object.lookAt(x, y, z);
    }

    @Override
    public void setPitch(float pitch) {
        this.object.setPitch(pitch);
    }

    @Override
    public void setBodyYaw(float yaw) {
        this.object.setBodyYaw(yaw);
    }

    @Override
    public void setHeadYaw(float yaw) {
        this.object.setHeadYaw(yaw);
    }
}
