/*
 * Forwards look and rotation commands to a ModelEngine LookController. lookAt passes target
 * coordinates, and the pitch and yaw setters pass angles through unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.Objects;

public class MegLookControllerImpl implements MegLookController {

    /**
     * No getter is declared, so the raw controller cannot be read back through this class.
     */
    private final LookController object;

    public MegLookControllerImpl(LookController object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public void lookAt(double x, double y, double z) {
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
